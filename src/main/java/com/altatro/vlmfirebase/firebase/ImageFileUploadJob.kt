/*
 * Uploads one local image to Firebase Storage as a thumbnail and then as the original. The result
 * is a Triple of a count, the original's path and the thumbnail's path. Each path is filled in
 * only after its upload call returns, so an early exit or a failure leaves the later paths null.
 */
package com.altatro.vlmfirebase.firebase

import android.graphics.BitmapFactory
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import date.generateRandAdderRenewal
import functions.bitmapImageResize
import functions.fileExensionByString
import java.io.File

suspend fun imageFileUploadJob(
    file: File,
    uniqueId: String,
    inx: Int,
    targetStorageReference: StorageReference,
    metadata: List<StorageMetadata>?
): Triple<Int, String?, String?> {
    val doneNumber = 0
    var originalImagePath: String? = null
    var thumbnailImagePath: String? = null
    val fullPath = file.path
    val fileExension: String = fullPath.fileExensionByString()
    // The same generated name is used under both /thumbnail and /original, so the two stored
    // copies can be matched to each other.
    val randName: String =
        generateRandAdderRenewal(uniqueId, "${inx}_1", fileExension)
    // Only image files are uploaded
    when (fileExension) {
        "gif", "jpg", "png", "jpeg", "webp" -> {}
        else -> return Triple(doneNumber, originalImagePath, thumbnailImagePath)
    }
    val uploadBitmapOriginal = BitmapFactory.decodeFile(fullPath)
    val uploadBitmapThumnail = bitmapImageResize(uploadBitmapOriginal, 450)
    val uploadBitmapThumnailImgRef =
        targetStorageReference.child("/thumbnail/$randName")
    val uploadBitmapOriginalImgRef =
        targetStorageReference.child("/original/$randName")
        try {
            // A missing thumbnail or an empty uniqueId ends the job before any upload, with both
            // paths null.
            if (uploadBitmapThumnail == null || uniqueId == ""){
                return Triple(doneNumber, originalImagePath, thumbnailImagePath)
            }
            // Metadata is picked by the file's index. A null list or an out-of-range index uploads
            // with null metadata.
            val metaDt = metadata?.getOrNull(inx)

            uploadToFireStorage(
                uploadBitmapThumnailImgRef,
                uploadBitmapThumnail,
                metaDt
            )

            // This is set between the two uploads, so if the original's upload throws, the result
            // still carries the thumbnail path.
            thumbnailImagePath = uploadBitmapThumnailImgRef.path
            uploadToFireStorage(
                uploadBitmapOriginalImgRef,
                uploadBitmapOriginal,
                metaDt
            )
        } catch (e: Exception) {
            return Triple(doneNumber, originalImagePath, thumbnailImagePath)
        }


    try {

        // Reached only when both upload calls returned, so a non-null original path means both
        // uploads completed.
        originalImagePath = uploadBitmapOriginalImgRef.path
    } catch (e: Exception) {

    }

    return Triple(doneNumber, originalImagePath, thumbnailImagePath)
    }
