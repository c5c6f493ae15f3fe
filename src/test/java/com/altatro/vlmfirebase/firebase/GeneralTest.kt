/*
 * Tests profileDataToHashMap and the file-name helpers against fixed inputs.
 */
package com.altatro.vlmfirebase.firebase

import android.net.Uri
import com.google.firebase.firestore.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GeneralTest {

    @Test
    fun profileDataToHashMapSplitsLocationAndDropsThumbnail() {
        // The map is expected to split the GeoPoint l into latitude and longitude, parse aref into
        // a Uri, drop thumbnailRef and keep other keys, so four entries remain.
        val map = profileDataToHashMap(
            mapOf("l" to GeoPoint(37.5, 127.0), "aref" to "https://example.test/a.png", "thumbnailRef" to "t", "nick" to "kim")
        )
        assertEquals(37.5, map["latitude"])
        assertEquals(127.0, map["longitude"])
        assertEquals(Uri.parse("https://example.test/a.png"), map["aref"])
        assertFalse(map.containsKey("thumbnailRef"))
        assertEquals("kim", map["nick"])
        assertEquals(4, map.size)
    }

    @Test
    fun fileNamesFollowTheirExamples() {
        // fileNameByYoutubeVideoFormat is expected to give the part between underscores, or ""
        // when there are none. fileNameByString stops at the first dot after the folders.
        assertEquals("abc12", fileNameByYoutubeVideoFormat("/a/x_abc12_y.mp4"))
        assertEquals("", fileNameByYoutubeVideoFormat("/a/plain.mp4"))
        assertEquals("photo", fileNameByString("/dir/photo.v2.jpg"))
        assertEquals("photo", fileNameByString("photo.jpg"))
        assertEquals("clip", fileNameByFile(File("/videos/clip.mp4")))
    }
}
