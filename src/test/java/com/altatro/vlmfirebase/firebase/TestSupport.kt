/*
 * Helpers shared by the tests: the application context, solid-colour picture files, storing and
 * reading pictures in Firebase Storage, and a wait that pumps the main looper.
 */
package com.altatro.vlmfirebase.firebase

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import com.google.firebase.storage.StorageReference
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

val context: Application get() = RuntimeEnvironment.getApplication()

/** A picture file in the cache folder, of one colour, PNG or JPEG by its name. */
fun pictureFile(name: String, width: Int, height: Int, color: Int = Color.RED): File {
    val file = File(context.cacheDir, name)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    // Every other name is written as JPEG, including the .mp4 and .txt names the upload tests use.
    val format = if (name.endsWith(".png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
    file.outputStream().use { bitmap.compress(format, 100, it) }
    return file
}

/** Stores a picture at reference, as an app would upload it. */
fun storePicture(reference: StorageReference, width: Int = 40, height: Int = 40, color: Int = Color.RED) {
    // Each call rewrites the one cache file stored.png before uploading it.
    pictureFile("stored.png", width, height, color).inputStream().use { reference.putStream(it) }
}

/** The stored object decoded, or null when there is none. */
fun storedBitmap(reference: StorageReference): Bitmap? {
    val url = reference.downloadUrl
    // The Task is read without waiting, so an unfinished or failed one gives null.
    return if (url.isSuccessful) BitmapFactory.decodeFile(url.result.path) else null
}

/** Runs the main looper, where task listeners, Glide's results and frames arrive, until condition holds. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        // Each round advances the looper's clock by 20 ms and sleeps 10 ms of real time for other
        // threads. After ten seconds, the check below fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
    assertTrue(condition())
}
