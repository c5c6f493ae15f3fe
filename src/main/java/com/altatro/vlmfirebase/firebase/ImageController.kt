/*
 * Resolves Firebase Storage images either as download URLs or as files cached in the app's cache
 * directory, and reports each outcome through callbacks, often paired with an ImgLoadingState.
 * Profile thumbnails are looked up under userprofile/<fid>/thumbnail/, and only the first listed
 * item is downloaded. getProfile reuses an existing cache file and only goes to the network when
 * that file is absent.
 */
package com.altatro.vlmfirebase.firebase

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.ListResult
import java.io.File

/**
 * The callback runs once when the Storage task completes: the download URL with LoadEnd, or a null
 * Uri with LoadFailed if the lookup fails.
 */
fun getImgFromFirebaseImg(
    firebasePath: String,
    setResponse: (
        Pair<Uri?, ImgLoadingState>
        ) -> Unit
) {
    val firestorageRef =
        FirebaseStorage.getInstance().reference.child(firebasePath)
    firestorageRef.downloadUrl.addOnSuccessListener {
        setResponse(it to ImgLoadingState.LoadEnd)
    }.addOnFailureListener {
        setResponse(null to ImgLoadingState.LoadFailed)
    }
}

fun getProfile(prefix:String, fid: String,
               context: Context,
               response: (Boolean, File
        ) -> Unit){
    // For prefix "chat" and fid "u1" the cache file is cacheDir/chat_u1. Any existing file with
    // that name counts as a hit, and its age or content is not checked.
    val fileRoot = prefix + "_" + fid
    val localFile = File(context.cacheDir, fileRoot)
    if (checkCacheExist(localFile)) {
        response(true, localFile)
    } else {
        // The path string from profileToCache is ignored. The caller always gets the same
        // localFile, and b tells whether the download succeeded.
        profileToCache(localFile, fid) { b, _ ->
            response(b, localFile)
        }
    }
}

fun profileToCache(
    localFile: File,
    fid: String,
    response: (
        Boolean, String
        ) -> Unit
) {
    val fbStorage = FirebaseStorage.getInstance()
    val reference = "userprofile/$fid/thumbnail/"
    val storageRef = fbStorage.reference
    val listRef = storageRef.child(reference)

    // list(1) asks for a single result, so items holds at most one reference and only that one is
    // downloaded.
    val listAllTask: Task<ListResult> = listRef.list(1)
    listAllTask.addOnSuccessListener { listResult ->
        val items = listResult.items
        if (items.isNotEmpty()){
            val downloadTask = items[0].getFile(localFile)
            Tasks.whenAll(downloadTask).addOnSuccessListener {
                response(true, localFile.path)
            }.addOnFailureListener {
                // Every failure path reports false with an empty path.
                response(false, "")
            }

        } else {
            response(false, "")
        }
    }.addOnFailureListener {
        response(false, "")
    }
}

fun checkCacheExist(file: File):Boolean = file.exists()

/**
 * Uses the same listing and download as profileToCache but skips the cache check, so it downloads
 * even when the file already exists, and it reports only success or failure.
 */
fun makeCacheFromFirebaseImg(prefix:String, fid: String,
                             context: Context,
                             response: (Boolean) -> Unit){
    val fileRoot = prefix + "_" + fid
    val localFile = File(context.cacheDir, fileRoot)

    val fbStorage = FirebaseStorage.getInstance()
    val reference = "userprofile/$fid/thumbnail/"
    val storageRef = fbStorage.reference
    val listRef = storageRef.child(reference)

    val listAllTask: Task<ListResult> = listRef.list(1)
    listAllTask.addOnSuccessListener { listResult ->
        if (listResult.items.isEmpty()) {
            response(false)
            return@addOnSuccessListener
        }
        val aItem = listResult.items[0]
        val task = aItem.getFile(localFile)
        Tasks.whenAll(task).addOnSuccessListener {
            response(true)
        }.addOnFailureListener {
            response(false)
        }
    }.addOnFailureListener {
        response(false)
    }

}

fun getProfileImgByFid(
    fid: String,
    context: Context,
    setResponse: (
        Pair<Uri?, ImgLoadingState>
        ) -> Unit
) {

    // LoadEnd comes with the cache file's Uri, LoadFailed with a null Uri when there is none.
    getProfile("chat", fid, context) { b, file ->
        val uri = Uri.fromFile(file)
        setResponse(if (b) uri to ImgLoadingState.LoadEnd else null to ImgLoadingState.LoadFailed)
    }
}

fun asyncGetURIsFromFirebaseImgList(
    firebasePath: List<String>,
    setImgUriList: (List<Uri>) -> Unit,
    setImgLoadingState: (ImgLoadingState) -> Unit
) {


    val allTask = arrayListOf<Task<Uri>>()
    val uris = arrayListOf<Uri>()
    // Slots indexed by path position keep the results in input order, even though the URL tasks
    // may finish in any order.
    val uriList = arrayOfNulls<Uri>(firebasePath.size)

    firebasePath.mapIndexed { index, aPath ->
        val firestorageRef =
            FirebaseStorage.getInstance().reference.child(aPath)
        val task = firestorageRef.downloadUrl.addOnSuccessListener {
            uriList[index] = it
        }
        allTask.add(task)
    }

    // whenAllComplete waits for every task whether it succeeded or failed, so a failed path just
    // leaves its slot null. With three paths where the second fails, uris holds the first and
    // third URLs and the state is LoadEnd.
    Tasks.whenAllComplete(allTask).addOnCompleteListener {
        uriList.map {
            if (it != null) uris.add(it) else null
        }
        when {
            uris.isNotEmpty() -> {
                setImgUriList(uris)
                setImgLoadingState(ImgLoadingState.LoadEnd)
            }
            else -> {
                // LoadFailed is set only when no path resolved, and setImgUriList is not called in
                // that case.
                setImgLoadingState(ImgLoadingState.LoadFailed)
            }
        }
    }

}
