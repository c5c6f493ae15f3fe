/*
 * Android helpers for picked pictures: scaling a bitmap down to a width, finding a Uri's
 * extension, copying a Uri's content into the cache folder, running work later on the main thread
 * and ringing a bitmap with a coloured oval. getFileFromURI names its copy through
 * getFileExtension.
 */
package functions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import java.io.File

/**
 * A bitmap wider than maxWidthSize comes back that wide with its aspect ratio kept; a narrower one
 * comes back as it is. A null bitmap (a file that could not be decoded) gives null.
 */
fun bitmapImageResize(bitmap: Bitmap?, maxWidthSize: Int): Bitmap? {
    if (bitmap == null) return null
    if (bitmap.width <= maxWidthSize) return bitmap
    // Long arithmetic keeps the product from overflowing Int. For example, 3000x2000 at 1000 gives
    // 2000*1000/3000 = 666, and the height is never less than 1.
    val height = (bitmap.height.toLong() * maxWidthSize / bitmap.width).toInt().coerceAtLeast(1)
    return Bitmap.createScaledBitmap(bitmap, maxWidthSize, height, true)
}

/**
 * The text after the last dot, for example "/a/b.c.jpg" -> "jpg"; "" when there is no dot.
 */
fun String.fileExensionByString(): String = substringAfterLast(".", "")

/**
 * The extension of what the Uri points at: from its MIME type, else from its path. Null when the
 * Uri is null or nothing is known.
 */
fun getFileExtension(context: Context, uri: Uri?): String? {
    if (uri == null) return null
    val mimeType = context.contentResolver.getType(uri)
    val extension = if (mimeType != null) {
        MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
    } else {
        MimeTypeMap.getFileExtensionFromUrl(uri.toString())
    }
    // getFileExtensionFromUrl gives an empty string, not null, when it finds nothing, so both
    // become null here.
    return if (extension.isNullOrEmpty()) null else extension
}

/**
 * Copies what a content or file Uri points at into a new file in the cache folder, keeping its
 * extension. Null when it cannot be read.
 */
fun getFileFromURI(context: Context, uri: Uri): File? {
    // With a null suffix, createTempFile falls back to ".tmp".
    val extension = getFileExtension(context, uri)?.let { ".$it" }
    val file = File.createTempFile("picked_", extension, context.cacheDir)
    return try {
        // The !! sends a missing stream to the same catch as a failed read.
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    } catch (e: Exception) {
        // Removes the partial copy, so a failure leaves nothing in the cache.
        file.delete()
        null
    }
}

/**
 * Runs function on the main thread after delayMillis.
 */
fun functionDelayExecute(delayMillis: Long, function: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(function, delayMillis)
}

/**
 * The bitmap drawn over an oval of the colour resource colorRes that is borderWidth larger on every
 * side, so that a circle-cropped bitmap gets a ring.
 */
fun addborder(bitmap: Bitmap, borderWidth: Float, context: Context, colorRes: Int): Bitmap {
    val border = borderWidth.toInt()
    val bordered = Bitmap.createBitmap(bitmap.width + border * 2, bitmap.height + border * 2, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bordered)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, colorRes) }
    // The oval fills the whole enlarged bitmap, and the picture drawn second at an offset of
    // border covers its middle, which leaves the ring. For example, 100x100 with 4.7f gives
    // 108x108, because the width is truncated to 4.
    canvas.drawOval(0f, 0f, bordered.width.toFloat(), bordered.height.toFloat(), paint)
    canvas.drawBitmap(bitmap, border.toFloat(), border.toFloat(), null)
    return bordered
}
