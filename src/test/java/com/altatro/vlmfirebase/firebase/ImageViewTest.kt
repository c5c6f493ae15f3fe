/*
 * Robolectric tests of the Glide-based image binders: bindImageFromFirebase, imageThumbnailLoader
 * with and without circle cropping, and ImageControlManager, which shows the first original under
 * a folder with a border and reports taps. Glide gets FirebaseUI's loader for StorageReference
 * before each test and is torn down after it, so no test sees another's cache or registry. Results
 * arrive on the main looper, so shown bitmaps are awaited with waitUntil.
 */
package com.altatro.vlmfirebase.firebase

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.firebase.ui.storage.images.FirebaseImageLoader
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import java.io.InputStream
import mediaController.CoverageOption
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageViewTest {
    private val storage = FirebaseStorage.getInstance().reference

    @Before
    fun registerFirebaseImageLoader() {
        // Without this factory, Glide has no way to load a StorageReference model.
        Glide.get(context).registry.append(StorageReference::class.java, InputStream::class.java, FirebaseImageLoader.Factory())
    }

    @After
    fun tearDownGlide() {
        Glide.tearDown()
    }

    /**
     * Fixed 100x100 layout params give Glide its target size without a layout pass.
     */
    private fun <T : ImageView> sized(view: T) = view.apply { layoutParams = ViewGroup.LayoutParams(100, 100) }

    private fun shownBitmap(view: ImageView): Bitmap? = (view.drawable as? BitmapDrawable)?.bitmap

    // Robolectric's canvas copies bitmaps but draws no scaled bitmap nor shape: pictures that Glide
    // crops are checked by size, the others by colour, at the views' 100x100.
    private fun centerColor(view: ImageView) = shownBitmap(view)?.let { it.getPixel(it.width / 2, it.height / 2) }

    @Test
    fun bindImageFromFirebaseShowsTheStoredPicture() {
        storePicture(storage.child("bound/a.png"), 100, 100, Color.BLUE)
        val view = sized(ImageView(context))
        bindImageFromFirebase(view, "bound/a.png")
        waitUntil { centerColor(view) == Color.BLUE }
    }

    @Test
    fun imageThumbnailLoaderShowsTheFirstPictureOrTheBasicUserImage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "thumbnail").commitNow()
        storePicture(storage.child("thumbnails/full/a.png"), 100, 100, Color.GREEN)

        val shown = sized(AppCompatImageView(activity))
        // With circleOtion false, the stored colour reaches the view unchanged, so its centre
        // pixel can be checked.
        imageThumbnailLoader(fragment, storage.child("thumbnails/full"), shown, circleOtion = false)
        waitUntil { centerColor(shown) == Color.GREEN }
        val rounded = sized(AppCompatImageView(activity))
        imageThumbnailLoader(fragment, storage.child("thumbnails/full"), rounded)
        // The default call is expected to crop, so only the 100 width of its bitmap is checked.
        waitUntil { shownBitmap(rounded)?.width == 100 }

        // An empty folder: the basic user image, rounded or not, over the plain background.
        for (circle in listOf(false, true)) {
            // Each mode gets its own view, so one load cannot satisfy the other's wait.
            val empty = sized(AppCompatImageView(activity))
            imageThumbnailLoader(fragment, storage.child("thumbnails/empty"), empty, circle)
            waitUntil { shownBitmap(empty) != null }
            assertEquals(Color.argb(255, 144, 254, 200), (empty.background as ColorDrawable).color)
        }
    }

    @Test
    fun imageControlManagerShowsTheFirstOriginalWithBorderAndListensToTaps() {
        storePicture(storage.child("profile/original/p.png"), 40, 40)
        storePicture(storage.child("profile/thumbnail/p.png"), 20, 20)
        val option = CoverageOption()
        val manager = ImageControlManager("profile", option)
        var taps = 0
        manager.setPictureSelectListener(object : ImageControlManager.PictureSelectListener {
            override fun a141PictureselectResponse() {
                taps++
            }
        })
        val view = sized(AppCompatImageView(context))
        manager.imageLoader(context, view)
        // The original, 40 wide, with its 2px border on each side (the thumbnail is 20 wide).
        waitUntil { shownBitmap(view)?.width == 44 }

        // imageShower is expected to hand back the original references it found and the very
        // option given to the manager.
        manager.imageShower { references, coverageOption ->
            assertEquals(listOf("/profile/original/p.png"), references.map { it.path })
            assertSame(option, coverageOption)
        }
        // One click on the view is expected to reach a141PictureselectResponse once.
        view.performClick()
        assertEquals(1, taps)

        val shown = view.drawable
        // A manager on an empty folder must leave the view's current drawable in place. Idling the
        // looper lets any pending result land first.
        ImageControlManager("profile/none", option).imageLoader(context, view)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(shown, view.drawable)
    }
}
