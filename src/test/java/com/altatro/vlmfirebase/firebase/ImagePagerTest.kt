/*
 * Composes ImagePagerWithFirebase and ImagePagerWithIndicator in one Robolectric activity, records
 * which image data Coil loaded through an event listener, then fires every click action in the
 * semantics tree. show() draws the Compose view again and again while waitUntil runs the main
 * looper, because frames and Coil results arrive there.
 */
package com.altatro.vlmfirebase.firebase

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import coil.Coil
import coil.annotation.ExperimentalCoilApi
import com.google.accompanist.pager.ExperimentalPagerApi
import coil.EventListener
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalPagerApi::class, ExperimentalCoilApi::class)
@RunWith(RobolectricTestRunner::class)
class ImagePagerTest {
    private val storage = FirebaseStorage.getInstance().reference
    /**
     * Shared by the listener and the test; it holds the data of every request Coil completed.
     */
    private val loaded = mutableListOf<Any?>()

    /** Shows content and draws it until Coil has loaded count pictures; gives the semantics root. */
    private fun show(count: Int, content: @Composable () -> Unit): SemanticsNode {
        // A fresh ImageLoader replaces Coil's singleton, so the listener sees only this
        // composition's loads.
        Coil.setImageLoader(ImageLoader.Builder(context).eventListener(object : EventListener {
            override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                loaded.add(request.data)
            }
        }).build())
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent(content = content)
        // setContent puts a ComposeView as the first child of the content frame, and that view's
        // own first child is the root used for semantics.
        val composeView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        waitUntil {
            // Drawing into a 1x1 bitmap gives Compose a frame, so pending layout and image work
            // can go on.
            composeView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
            loaded.size >= count
        }
        return (composeView.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
    }

    /**
     * Walks the unmerged tree depth-first, each parent before its children, so actions fire in
     * tree order.
     */
    private fun clickables(node: SemanticsNode): List<SemanticsNode> =
        listOfNotNull(node.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null }) + node.children.flatMap { clickables(it) }

    // One test: Compose's main dispatcher keeps the frame clock of the first test that composes.
    @Test
    fun imagePagersShowTheirPicturesAndCallOnClick() {
        storePicture(storage.child("pager/a.png"))
        val uri = Uri.fromFile(pictureFile("page.png", 40, 40))
        val clicks = mutableListOf<String>()
        val root = show(2) {
            Column {
                ImagePagerWithFirebase(listOf("pager/a.png", "pager/none.png"), onClick = { clicks.add("firebase") })
                ImagePagerWithIndicator(onClick = { clicks.add("uris") }, imgList = listOf(uri))
            }
        }
        // Two loads are expected: the Firebase object's download Uri and the file Uri. The missing
        // path loads nothing.
        assertEquals(setOf(storage.child("pager/a.png").downloadUrl.result, uri), loaded.toSet())
        // ImagePagerWithFirebase lays its first picture under its pager: two clickables, then one.
        clickables(root).forEach { it.config[SemanticsActions.OnClick].action!!() }
        assertEquals(listOf("firebase", "firebase", "uris"), clicks)
    }
}
