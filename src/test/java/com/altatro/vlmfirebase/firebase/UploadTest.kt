/*
 * Tests the Firebase Storage upload helpers, each uploading into its own folder. Uploads are
 * expected to put every picture under original/, with a copy at most 450 wide under thumbnail/ of
 * the same name. File names carry the counter _<index>_1, and paths are reported in input order.
 * Callback helpers are awaited with waitUntil; imageFileUpload and sendImgFileOnlyOriginal run
 * inside runBlocking and are checked as soon as they return.
 */
package com.altatro.vlmfirebase.firebase

import android.net.Uri
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private val storage = FirebaseStorage.getInstance().reference

    /**
     * Checks one reported path: it must be target/original/<name>, that object must decode, and
     * its thumbnail twin must have the expected width.
     */
    private fun assertUploaded(target: StorageReference, originalPath: String, thumbnailWidth: Int) {
        val name = originalPath.substringAfterLast("/")
        assertEquals("${target.path}/original/$name", originalPath)
        assertTrue(storedBitmap(target.child("original/$name")) != null)
        assertEquals(thumbnailWidth, storedBitmap(target.child("thumbnail/$name"))!!.width)
    }

    @Test
    fun imageFilesUploaderToFirebaseUploadsThumbnailsAndOriginals() {
        val target = storage.child("uploads/files")
        var last: Pair<Boolean, List<String>>? = null
        imageFilesUploaderToFirebase("user", context, listOf(pictureFile("a.jpg", 900, 600), pictureFile("b.png", 300, 200)), target, null) { done, paths ->
            last = done to paths.toList()
        }
        waitUntil { last?.first == true }
        assertUploaded(target, last!!.second[0], 450)
        assertUploaded(target, last!!.second[1], 300)
        // Counters follow input position: the first file gets _0_1 and the second _1_1.
        assertTrue(last!!.second[0].endsWith("_0_1.jpg") && last!!.second[1].endsWith("_1_1.png"))
    }

    @Test
    fun imageFilesUploaderToFirebaseRefusesUnknownTypesAndUploadsVideos() {
        val target = storage.child("uploads/text")
        val text = pictureFile("notes.txt", 10, 10)
        var alone = false
        imageFilesUploaderToFirebase("user", context, listOf(text), target, null) { done, _ -> alone = done }
        // An unknown extension is expected to show a toast naming it in brackets, still report
        // done, and store nothing.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("(txt)"))
        assertTrue(alone && target.listAll().result.items.isEmpty())

        // Beside a text file, a video with its cached png.
        pictureFile("clip.png", 600, 300)
        var last: Pair<Boolean, List<String>>? = null
        // clip.png, created just before, sits beside clip.mp4 in the cache folder. The video is
        // expected to be uploaded through it, so the 600-wide png gives a 450-wide thumbnail.
        imageFilesUploaderToFirebase("user", context, listOf(text, pictureFile("clip.mp4", 10, 10)), target, null) { done, paths ->
            last = done to paths.toList()
        }
        waitUntil { last?.first == true }
        // The refused text file keeps its slot as an empty path, so the video stays second.
        assertEquals("", last!!.second[0])
        assertUploaded(target, last!!.second[1], 450)
    }

    @Test
    fun imageURLUploaderToFirebaseUploadsFileUris() {
        val target = storage.child("uploads/uris")
        var last: Pair<Boolean, List<String>>? = null
        imageURLUploaderToFirebase("user", context, listOf(Uri.fromFile(pictureFile("c.jpg", 600, 300))), target, null) { done, paths ->
            last = done to paths.toList()
        }
        waitUntil { last?.first == true }
        assertUploaded(target, last!!.second.single(), 450)
    }

    @Test
    fun imageFilesUploaderToFirebaseMarkReferenceOnlyOriginalReportsReferences() {
        val target = storage.child("references")
        var last: Triple<Boolean, List<StorageReference>, List<StorageReference>>? = null
        imageFilesUploaderToFirebaseMarkReferenceOnlyOriginal("user", context, listOf(pictureFile("d.jpg", 500, 500), pictureFile("notes.txt", 10, 10)), target, null) { done, thumbnails, originals ->
            last = Triple(done, thumbnails.toList(), originals.toList())
        }
        waitUntil { last?.first == true }
        val (_, thumbnails, originals) = last!!
        // Only the picture is expected in both lists, since the text file is skipped, and each
        // thumbnail reference mirrors its original's name.
        assertEquals(target.child("thumbnail/" + originals.single().name), thumbnails.single())
        assertUploaded(target, originals.single().path, 450)
    }

    @Test
    fun imageFileUploadReportsPathsInInputOrder() = runBlocking {
        val target = storage.child("coroutine")
        var result: Triple<Int, List<String>, List<String>>? = null
        imageFileUpload("user", mutableListOf(pictureFile("e.jpg", 900, 900), pictureFile("f.png", 100, 50)), target, null) { done, originals, thumbnails ->
            result = Triple(done, originals, thumbnails)
        }
        val (done, originals, thumbnails) = result!!
        assertEquals(2, done)
        assertTrue(originals[0].endsWith("_0_1.jpg") && originals[1].endsWith("_1_1.png"))
        // Thumbnail paths mirror the originals with /original/ swapped for /thumbnail/. The 100x50
        // picture keeps its width because it is below 450.
        assertEquals(originals.map { it.replace("/original/", "/thumbnail/") }, thumbnails)
        assertUploaded(target, originals[0], 450)
        assertUploaded(target, originals[1], 100)

        // An empty list is expected to report -1 instead of a count.
        imageFileUpload("user", mutableListOf(), target, null) { empty, _, _ -> assertEquals(-1, empty) }
    }

    @Test
    fun sendImgFileOnlyOriginalUploadsOriginalsAndRefusesOtherTypes() = runBlocking {
        val target = storage.child("originals")
        val picture = Uri.fromFile(pictureFile("g.jpg", 20, 20))
        var result: Pair<Int, List<String>>? = null
        // The file names are taken from the Triples as given, so the stored paths are known in
        // advance.
        sendImgFileOnlyOriginal("user", listOf(Triple(picture, "g_0_1.jpg", "jpg"), Triple(picture, "g_1_1.jpg", "jpg")), target, null) { done, paths ->
            result = done to paths.toList()
        }
        assertEquals(0 to listOf("/originals/original/g_0_1.jpg", "/originals/original/g_1_1.jpg"), result)
        // The original is stored at its own 20 width.
        assertEquals(20, storedBitmap(target.child("original/g_1_1.jpg"))!!.width)

        // A bmp entry is expected to be refused with -2.
        sendImgFileOnlyOriginal("user", listOf(Triple(picture, "g.bmp", "bmp")), target, null) { done, _ -> result = done to listOf() }
        assertEquals(-2, result!!.first)
    }
}
