/*
 * Uploads one file to the /original folder only, with no thumbnail. The file comes as a Triple of
 * Uri, stored name and extension. On success the storage path is appended to originalUriList. A
 * non-image extension, an empty uniqueId or any thrown exception sets fileerror to -2 instead.
 */
package com.altatro.vlmfirebase.firebase

import android.net.Uri
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import kotlin.jvm.internal.Ref

suspend fun sendImgFileOnlyOriginalJob(
    file: Triple<Uri, String, String>,
    targetStorageReference: StorageReference,
    uniqueId: String,
    metadata: List<StorageMetadata>?,
    inx: Int,
    originalUriList: MutableList<String>,
    // set to -2 when the upload fails
    fileerror: Ref.IntRef
) {
    when (file.third) {
        "gif", "jpg", "png", "jpeg", "webp" -> {}
        else -> {
            fileerror.element = -2
            return
        }
    }

    val uploadBitmapOriginalImgRef: StorageReference =
        targetStorageReference.child("/original/${file.second}")

    try {
        if (uniqueId == "") {
            fileerror.element = -2
            return
        }
        uploadFileToFireStorage(
            uploadBitmapOriginalImgRef,
            file.first,
            metadata?.getOrNull(inx)
        )
        // The path is added only after the upload call returns, so a failed upload adds nothing to
        // the list.
        originalUriList.add(uploadBitmapOriginalImgRef.path)
        } catch(e: Exception){
            fileerror.element = -2
        }

}
