/*
 * Tests imageFileProcessor on picked files: a picture yields a copy and a new cache file name,
 * while a GIF yields only a toast.
 */
package com.altatro.vlmfirebase.firebase

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ImageFileProcessorTest {

    /**
     * result is read straight after the call, so imageFileProcessor must call back without
     * waiting. Null means it never did.
     */
    private fun process(fileName: String, inputFileName: String = ""): Pair<Uri, Uri>? {
        val intent = Intent().setData(Uri.fromFile(pictureFile(fileName, 30, 20)))
        var result: Pair<Uri, Uri>? = null
        imageFileProcessor(intent, context, 2, "user", inputFileName) { copy, name -> result = copy to name }
        return result
    }

    @Test
    fun pickedPictureGivesACopyAndANewName() {
        val (copy, name) = process("picked.png")!!
        assertEquals(30, BitmapFactory.decodeFile(copy.path).width)
        assertEquals(context.cacheDir.path, name.path!!.substringBeforeLast("/"))
        assertTrue(name.lastPathSegment!!.startsWith("user_"))
        // Order 2 gives the counter suffix _2_1, and the picked png keeps its extension.
        assertTrue(name.lastPathSegment!!.endsWith("_2_1.png"))

        // Passing the earlier name is expected to raise its counter from _2_1 to _2_2, keeping
        // .png even though the new pick is a jpg.
        val (_, resent) = process("again.jpg", name.lastPathSegment!!)!!
        assertEquals(name.lastPathSegment!!.replace("_2_1.png", "_2_2.png"), resent.lastPathSegment)
    }

    @Test
    fun gifShowsAToastAndCallsNothingBack() {
        assertEquals(null, process("moving.gif"))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gif"))
    }
}
