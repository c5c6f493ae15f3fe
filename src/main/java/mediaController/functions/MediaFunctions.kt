/*
 * Turns a bitmap into a readable PNG stream, and derives the next file name from one built by
 * generateRandAdderRenewal.
 */
package mediaController.functions

import android.graphics.Bitmap
import date.generateRandAdderRenewal
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * The bitmap compressed as PNG into an in-memory stream.
 */
fun bitmapToInputstream(bitmap: Bitmap): InputStream {
    val outputStream = ByteArrayOutputStream()
    // PNG is lossless, so compress ignores the quality of 100.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
    return ByteArrayInputStream(outputStream.toByteArray())
}

/**
 * From a name made by generateRandAdderRenewal ("..._0_1.jpg"), the same name with its counter,
 * the last "_" field, one higher ("..._0_2.jpg"). A name without a counter gets a new name for
 * userFid.
 */
fun imageNameCounterIncreaseGenerator(userFid: String, inputFileName: String): String {
    val extension = inputFileName.substringAfterLast(".")
    val name = inputFileName.substringBeforeLast(".")
    // For example, "a_0_1.jpg" gives counter 1 and then "a_0_2.jpg". "photo.jpg" has no "_", so
    // its whole name is tried, fails, and a fresh name ending "_0_1.jpg" is built.
    val counter = name.substringAfterLast("_").toIntOrNull()
        ?: return generateRandAdderRenewal(userFid, "0_1", extension)
    return "${name.substringBeforeLast("_")}_${counter + 1}.$extension"
}
