/*
 * Tests the Firebase Storage image helpers against pictures put in place with storePicture:
 * fetching one download Uri, caching a profile thumbnail in the cache folder and refreshing it,
 * and fetching a list of Uris. Callbacks arrive on the main looper and are awaited with waitUntil.
 * getProfile and getProfileImgByFid are expected to answer at once when the cached file already
 * exists.
 */
package com.altatro.vlmfirebase.firebase

import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageControllerTest {
    private val storage = FirebaseStorage.getInstance().reference

    @Test
    fun getImgFromFirebaseImgGivesTheDownloadUriOrLoadFailed() {
        storePicture(storage.child("urls/a.png"))
        var found: Pair<Uri?, ImgLoadingState>? = null
        var missing: Pair<Uri?, ImgLoadingState>? = null
        getImgFromFirebaseImg("urls/a.png") { found = it }
        getImgFromFirebaseImg("urls/none.png") { missing = it }
        waitUntil { found != null && missing != null }
        assertEquals(ImgLoadingState.LoadEnd, found!!.second)
        // Widths are compared because the returned Uri must point at a file that decodes to the
        // stored picture.
        assertEquals(storedBitmap(storage.child("urls/a.png"))!!.width, BitmapFactory.decodeFile(found!!.first!!.path).width)
        assertEquals(null to ImgLoadingState.LoadFailed, missing)
    }

    @Test
    fun profileThumbnailIsDownloadedOnceThenReadFromTheCache() {
        val thumbnail = storage.child("userprofile/fid9/thumbnail/t.png")
        storePicture(thumbnail, 30, 30)
        var profile: Pair<Boolean, File>? = null
        getProfile("chat", "fid9", context) { ok, file -> profile = ok to file }
        waitUntil { profile != null }
        // The cache file is named by the prefix and the fid joined with an underscore: "chat" and
        // "fid9" give chat_fid9.
        assertEquals(true to File(context.cacheDir, "chat_fid9"), profile)
        assertEquals(30, BitmapFactory.decodeFile(profile!!.second.path).width)

        // The stored thumbnail is replaced by a 60-wide one. getProfile must keep serving the
        // 30-wide cached copy, with no wait, until makeCacheFromFirebaseImg fetches it again.
        storePicture(thumbnail, 60, 60, Color.BLUE)
        profile = null
        getProfile("chat", "fid9", context) { ok, file -> profile = ok to file }
        assertEquals(30, BitmapFactory.decodeFile(profile!!.second.path).width)

        var made: Boolean? = null
        makeCacheFromFirebaseImg("chat", "fid9", context) { made = it }
        waitUntil { made != null }
        assertEquals(60, BitmapFactory.decodeFile(profile!!.second.path).width)

        var byFid: Pair<Uri?, ImgLoadingState>? = null
        getProfileImgByFid("fid9", context) { byFid = it }
        assertEquals(Uri.fromFile(File(context.cacheDir, "chat_fid9")) to ImgLoadingState.LoadEnd, byFid)

        var empty: Pair<Boolean, String>? = null
        // No thumbnail is stored for nobody, so profileToCache is expected to report false with an
        // empty path.
        profileToCache(File(context.cacheDir, "none"), "nobody") { ok, path -> empty = ok to path }
        // A download that cannot be written reports false.
        var failed: Pair<Boolean, String>? = null
        var notMade: Boolean? = null
        profileToCache(File(context.cacheDir, "gone/t"), "fid9") { ok, path -> failed = ok to path }
        makeCacheFromFirebaseImg("gone/chat", "fid9", context) { notMade = it }
        waitUntil { empty != null && failed != null && notMade != null }
        assertEquals(false to "", empty)
        assertEquals(false to "", failed)
        assertEquals(false, notMade)
    }

    @Test
    fun asyncGetURIsFromFirebaseImgListKeepsOrderAndDropsMissingPaths() {
        storePicture(storage.child("list/a.png"))
        storePicture(storage.child("list/b.png"))
        var uris: List<Uri>? = null
        var state: ImgLoadingState? = null
        // The missing middle path is expected to be dropped, and the others keep their input
        // order, b before a.
        asyncGetURIsFromFirebaseImgList(listOf("list/b.png", "list/none.png", "list/a.png"), { uris = it }, { state = it })
        waitUntil { state != null }
        assertEquals(ImgLoadingState.LoadEnd, state)
        assertEquals(listOf("b.png", "a.png"), uris!!.map { it.lastPathSegment })

        uris = null
        state = null
        // When every path is missing, only LoadFailed is reported and the Uri callback is never
        // called.
        asyncGetURIsFromFirebaseImgList(listOf("list/none.png"), { uris = it }, { state = it })
        waitUntil { state != null }
        assertEquals(ImgLoadingState.LoadFailed, state)
        assertEquals(null, uris)
    }
}
