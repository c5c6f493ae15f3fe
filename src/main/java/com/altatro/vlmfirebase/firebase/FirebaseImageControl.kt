/*
 * Uploads picture and video files to Firebase Storage and loads a stored image into an image view
 * with Glide. For each file, the callback uploaders put a resized thumbnail under "/thumbnail/"
 * and the full file under "/original/" of a target reference, and both objects get the same
 * generated name. Those uploaders share a started-upload total and a completion counter, and they
 * call the observer on every completion. Two suspend uploaders run one coroutine per file and call
 * their observer once, after every job has finished. The remaining helpers upload a single bitmap
 * or Uri, load a folder's first item into a view, and cut names out of paths.
 */
package com.altatro.vlmfirebase.firebase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import functions.Object
import functions.bitmapImageResize
import functions.fileExensionByString
import functions.getFileFromURI
import java.io.File
import java.io.FileInputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import mediaController.functions.bitmapToInputstream

/**
 * Turns each Uri into a File with getFileFromURI, drops the ones that give null, and passes the
 * rest and every other argument unchanged to imageFilesUploaderToFirebase, so the observer follows
 * that function's rules.
 */
fun imageURLUploaderToFirebase(
    uniqueId : String,
    context: Context,
    imageUrlList:List<Uri>,
    targetStorageReference:StorageReference,
    metadata : List<StorageMetadata>?,
    uploadObserver:(Boolean,MutableList<String>)->Unit
){
    // Holds only the Uris that resolved. metadata is later indexed by position in this list, not
    // in imageUrlList, so if one Uri fails, each later file takes the metadata entry of the file
    // before it.
    val imageFileList = mutableListOf<File>()

    imageUrlList.forEach { uriResponse->
        var getFile = getFileFromURI(context,uriResponse)
        if (getFile != null) {
            imageFileList.add(getFile)
        }
    }
    imageFilesUploaderToFirebase(uniqueId,context,imageFileList,targetStorageReference,metadata,uploadObserver)

}

/**
 * Starts the uploads for every file from callbacks and returns right away. uploadObserver gets the
 * list of stored paths together with a flag. The flag turns true when the number of finished
 * uploads reaches the number started, whether each upload succeeded or failed. Each file is
 * handled by its extension. Pictures need a decodable bitmap, and videos need a png of the same
 * base name in the cache directory to use as a thumbnail.
 */
fun imageFilesUploaderToFirebase(
    uniqueId : String,
    context: Context,
    imageFileList:List<File>,
    targetStorageReference:StorageReference,
    metadata : List<StorageMetadata>?,
    uploadObserver:(Boolean,MutableList<String>)->Unit
    ){

    // Holds one slot per input file, indexed like imageFileList. A slot stays "" when no original
    // upload began for that file.
    val uploadingResult = MutableList(imageFileList.size){""}
    // Counts finished uploads. It is raised in both the success and the failure branches of every
    // listener.
    var processNumber = 0

    // An empty list reports false at once. The loop then does nothing, and the check after the
    // loop skips empty lists, so this is the only call for that case.
    if(imageFileList.size == 0) uploadObserver(false,uploadingResult)

    // Each upload that starts, thumbnail or original, counts for one completion, and the observer
    // gets true only when the counter reaches this total. For example, 3 pictures give 6
    // completions: the first five callbacks pass false and the sixth passes true. The loop runs on
    // the main thread (it shows toasts), so the total is complete before any completion arrives;
    // files whose uploads all fail to start give one call with true after the loop.
    var totalProcessSize = 0  // 이미지 업적드 = 썸네일 업로드 + 원본 업로드

    // ordering is the file's index. It picks the metadata entry, forms part of the generated name,
    // and chooses the uploadingResult slot.
    imageFileList.forEachIndexed { ordering, imagefile ->
        val filepath = imagefile.path
        val fileExtension = filepath.fileExensionByString()
        // randName comes from date.generateRandAdderRenewal, using uniqueId, the index with "_1"
        // added, and the extension. The thumbnail and the original use the same name, so they
        // differ only by folder.
        val randName = date.generateRandAdderRenewal(uniqueId,"${ordering}_1",fileExtension)

        // The extension chooses the path. Picture types and "mp4"/"avi" upload a thumbnail and an
        // original, "video" is skipped silently, and any other value only shows a toast.
        when(fileExtension){

            "gif","jpg","png","jpeg","webp"->{
                // BitmapFactory.decodeFile returns null for a file it cannot decode. That null
                // blocks the original upload below for every type except gif.
                val originalBitmap = BitmapFactory.decodeFile(filepath)
                // The thumbnail upload needs bitmapImageResize to return a non-null bitmap. If it
                // returns null, only a toast is shown and nothing is counted for the thumbnail.
                val bitmapThumbnail = bitmapImageResize(bitmap = originalBitmap,maxWidthSize = 450)
                var uploadImage : UploadTask? = null

                if(bitmapThumbnail != null){
                    // An empty uniqueId blocks both uploads of this file, so each of them shows a
                    // toast and adds nothing to the total.
                    if(uniqueId != ""){
                        val firestorageImgRef = targetStorageReference.child("/thumbnail/$randName")
                        if(metadata != null){
                            // If metadata has no entry at ordering, the index throws before
                            // putStream runs, and the catch uploads the same thumbnail without
                            // metadata. Example: with two metadata entries, the third file is
                            // uploaded without metadata.
                            try {
                                uploadImage = firestorageImgRef.putStream(bitmapToInputstream(bitmapThumbnail),metadata[ordering])
                            }catch (e:Exception){
                                uploadImage = firestorageImgRef.putStream(bitmapToInputstream(bitmapThumbnail))
                            }
                        }else{
                            uploadImage = firestorageImgRef.putStream(bitmapToInputstream(bitmapThumbnail))
                        }
                        // The total grows only after the upload task exists, so it counts only
                        // uploads that were started.
                        totalProcessSize++

                        uploadImage?.continueWithTask { task->
                            if (!task.isSuccessful) {
                                // Rethrowing the upload's exception makes the chained task fail,
                                // so the listener below takes its failure branch and the URL
                                // lookup is never made.
                                task.exception?.let {
                                    throw it
                                }
                            }
                            // After a successful upload, the chained task completes only when the
                            // download URL lookup finishes. That URL is not stored anywhere.
                            firestorageImgRef.downloadUrl

                        }?.addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                // A successful thumbnail changes only the counter. The paths list
                                // is filled by the original upload, not by this one.
                                processNumber++
                                println("테스트 체크 썸네일 - 프로세스 넘버 $processNumber / 토탈넘버 $totalProcessSize")
                                if(processNumber == totalProcessSize){
                                    uploadObserver(true,uploadingResult)
                                }else{
                                    uploadObserver(false,uploadingResult)
                                }

                            } else {
                                // A failure still counts as finished, so a failed last upload
                                // sends true to the observer just as a success would.
                                Toast.makeText(context, "이미지 등록 권한이 없습니다 (1724)",Toast.LENGTH_SHORT).show()
                                processNumber++
                                if(processNumber == totalProcessSize){
                                    uploadObserver(true,uploadingResult)
                                }else{
                                    uploadObserver(false,uploadingResult)
                                }
                            }
                        }
                    }else{
                        // This toast and the one in the else below cover an empty uniqueId and a
                        // null thumbnail bitmap.
                        Toast.makeText(context, "썸네일 이미지 등록 실패(28020). 계정 조회 실패. 실패가 계속되면 관리자에게 문의해주세요.",Toast.LENGTH_LONG).show()
                    }

                }else{
                    Toast.makeText(context, "썸네일 이미지 등록 실패(28020). 계정 조회 실패. 실패가 계속되면 관리자에게 문의해주세요.",Toast.LENGTH_LONG).show()
                }

                // gif is let through even if decoding failed, because a gif's original is streamed
                // from the file itself. The other picture types stream bitmapToInputstream of the
                // decoded bitmap.
                if(uniqueId != "" && (originalBitmap != null || fileExtension == "gif")){
                    val firestorageImgRef = targetStorageReference.child("/original/$randName")
                    // The path is written before the upload starts. The slot therefore shows the
                    // path whether or not the upload later succeeds.
                    uploadingResult[ordering] = firestorageImgRef.path
                    if(metadata != null){
                        uploadImage = if(fileExtension == "gif"){
                            // The stream is opened before the metadata try, so the fallback in the
                            // catch receives the same unread stream.
                            val fis = FileInputStream(File(filepath))
                            try {
                                firestorageImgRef.putStream(fis,metadata[ordering])
                            }catch (e:Exception){
                                firestorageImgRef.putStream(fis)
                            }
                        } else{
                            try {
                                firestorageImgRef.putStream(bitmapToInputstream(originalBitmap),metadata[ordering])
                            }catch (e:Exception){
                                firestorageImgRef.putStream(bitmapToInputstream(originalBitmap))
                            }
                        }
                    }else{
                        // Without metadata the choice is the same: gif sends the raw file stream,
                        // and the other types send the decoded bitmap.
                        uploadImage = if(fileExtension == "gif"){
                            val fis = FileInputStream(File(filepath))
                            firestorageImgRef.putStream(fis)
                        } else firestorageImgRef.putStream(bitmapToInputstream(originalBitmap))

                    }
                    // This counts the original upload. Together with the thumbnail it gives up to
                    // two completions per picture.
                    totalProcessSize++

                    uploadImage.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // The original's success listener, unlike the thumbnail's, does not
                            // look up a URL first. It counts as soon as the upload task completes.
                            processNumber++
                            if(processNumber == totalProcessSize){
                                uploadObserver(true,uploadingResult)
                            }else{
                                uploadObserver(false,uploadingResult)
                            }
                        } else {
                            // A failed original still has its path in uploadingResult, because
                            // that path was written before the upload.
                            Toast.makeText(context, "이미지 등록 권한이 없습니다 (1725)",Toast.LENGTH_SHORT).show()
                            processNumber++
                            if(processNumber == totalProcessSize){
                                uploadObserver(true,uploadingResult)
                            }else{
                                uploadObserver(false,uploadingResult)
                            }
                        }
                    }

                }else{
                    // This runs when uniqueId is empty, or when a non-gif picture could not be
                    // decoded.
                    Toast.makeText(context, "이미지 등록 실패(28024). 실패가 계속되면 관리자에게 문의하십시오.",Toast.LENGTH_LONG).show()
                }

            }
            "mp4","avi"->{
                // 영상: 캐시 폴더의 png 이미지를 썸네일로 사용
                val imageTemporFilePath = "${context.cacheDir}${File.separator}${fileNameByFile(imagefile)}.png"

                // The video thumbnail is read from the cache directory, named by fileNameByFile
                // plus ".png". Example: "/x/clip.v1.mp4" uses "<cacheDir>/clip.png". Any exception
                // in this block, such as a missing video file when its stream is opened, ends up
                // in the catch below. Uploads that already started by then still count.
                try{
                    val originalBitmap = BitmapFactory.decodeFile(imageTemporFilePath)
                    val bitmapThumbnail = bitmapImageResize(bitmap = originalBitmap,maxWidthSize = 450)
                    var uploadImage : UploadTask? = null

                    // If the cache png is missing or cannot be decoded, the thumbnail is skipped,
                    // but the original video upload below still runs.
                    if(bitmapThumbnail != null){
                        if(uniqueId != ""){

                            val firestorageImgRef = targetStorageReference.child("/thumbnail/$randName")
                            if(metadata != null){
                                try {
                                    uploadImage = firestorageImgRef.putStream(bitmapToInputstream(bitmapThumbnail),metadata[ordering])
                                }catch (e:Exception){
                                    uploadImage = firestorageImgRef.putStream(bitmapToInputstream(bitmapThumbnail))
                                }
                            }else{
                                uploadImage = firestorageImgRef.putStream(bitmapToInputstream(bitmapThumbnail))
                            }
                            // A video that has a thumbnail adds two to the total, and a video
                            // without one adds only one.
                            totalProcessSize++

                            uploadImage.addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    // For a video both listeners write uploadingResult[ordering].
                                    // This one stores the string form of the upload result, the
                                    // original's listener stores the path, and whichever listener
                                    // runs last decides the value that stays.
                                    val downloadUri = task.result
                                    processNumber++
                                    uploadingResult[ordering] = downloadUri.toString()

                                    if(processNumber == totalProcessSize){
                                        uploadObserver(true,uploadingResult)
                                    }else{
                                        uploadObserver(false,uploadingResult)

                                    }



                                } else {
                                    Toast.makeText(context, "이미지 등록 권한이 없습니다 (1726)", Toast.LENGTH_SHORT).show()
                                    processNumber++
                                    if(processNumber == totalProcessSize){
                                        uploadObserver(true,uploadingResult)
                                    }else{
                                        uploadObserver(false,uploadingResult)

                                    }
                                }
                            }
                        }else{
                            Toast.makeText(context, "썸네일 이미지 등록 실패(2812). 실패가 계속되면 관리자에게 문의하십시오.",Toast.LENGTH_LONG).show()
                        }

                    }else{
                        Toast.makeText(context, "썸네일 이미지 등록 실패(2812). 실패가 계속되면 관리자에게 문의하십시오.",Toast.LENGTH_LONG).show()

                    }

                    // The original upload depends only on uniqueId and does not depend on the
                    // thumbnail, so the whole video file is sent as a raw stream even without a
                    // thumbnail.
                    if(uniqueId != ""){

                        val firestorageImgRef = targetStorageReference.child("/original/$randName")
                        // The stream is opened once and shared by the metadata attempt and the
                        // fallback, just as in the gif case.
                        val fis = FileInputStream(File(filepath))
                        if(metadata != null){
                            try {
                                uploadImage = firestorageImgRef.putStream(fis,metadata[ordering])
                            }catch (e:Exception){
                                uploadImage = firestorageImgRef.putStream(fis)
                            }
                        }else{
                            uploadImage = firestorageImgRef.putStream(fis)
                        }
                        // The total is raised only after the stream opened and the upload task was
                        // created.
                        totalProcessSize++

                        uploadImage?.addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                // For a video, the slot gets its path only when the original
                                // upload succeeds. This differs from pictures, where the path is
                                // written before the upload.
                                processNumber++
                                uploadingResult[ordering] = firestorageImgRef.path

                                if(processNumber == totalProcessSize){
                                    uploadObserver(true,uploadingResult)
                                }else{
                                    uploadObserver(false,uploadingResult)

                                }

                            } else {
                                Toast.makeText(context, "이미지 등록 권한이 없습니다 (1727)", Toast.LENGTH_SHORT).show()
                                processNumber++
                                if(processNumber == totalProcessSize){
                                    uploadObserver(true,uploadingResult)
                                }else{
                                    uploadObserver(false,uploadingResult)

                                }
                            }
                        }
                    }else{
                        // An empty uniqueId blocks the video's original upload. Only this toast is
                        // shown and nothing is counted.
                        Toast.makeText(context, "파일 등록 실패(2732). 실패가 계속되면 관리자에게 문의하십시오.", Toast.LENGTH_LONG).show()
                    }

                }catch (e:Exception){
                    // The catch shows a toast, but any upload already started in this branch keeps
                    // its count and later reports to the observer.
                    Toast.makeText(context, "파일을 등록할 수 없습니다(5801)", Toast.LENGTH_LONG).show()
                }
            }
            "video"->{
                // 처리하지 않음
            }
            else->{
                // An unknown extension starts nothing, and the toast shows the extension that was
                // found.
                Toast.makeText(context, "파일 형식을 알 수 없습니다(716) \n 확인된 포맷($fileExtension) ",Toast.LENGTH_LONG).show()
            }
        }
    }
    // A non-empty list where no upload started would otherwise never reach the observer. This
    // single call with true ends it. An empty list was already reported before the loop.
    if(imageFileList.size != 0 && totalProcessSize == 0) uploadObserver(true,uploadingResult)

}


/**
 * Suspends until one child coroutine per file has finished. Each child runs
 * sendImgFileOnlyOriginalJob with the same originalUriList and counter, and what they add is
 * decided by that function. An empty list reports -1 and an empty list.
 */
suspend fun sendImgFileOnlyOriginal(uniqueId: String, imageFileList: List<Triple<Uri,String,String>>, targetStorageReference: StorageReference, metadata: List<StorageMetadata>?,
                                uploadObserver: (Int,MutableList<String>) -> Unit) {

    coroutineScope {

        // Keeps every launched Job so that they can all be joined before the observer is called.
        val upLoadJobs = arrayListOf<Job>()

        val originalUriList = arrayListOf<String>()
        // The IntRef lets every child coroutine update one shared counter, which is read after all
        // the jobs have been joined.
        val allDone = Ref.IntRef()
        if(imageFileList.size == 0) {
            uploadObserver(-1,originalUriList)
            return@coroutineScope
        }
        imageFileList.withIndex().forEach { (index,file) ->
            val uploadJob = launch {
                // index is passed to the job, and the job can use it to pick the file's metadata
                // entry.
                sendImgFileOnlyOriginalJob(file,targetStorageReference,uniqueId,metadata,index,originalUriList,allDone)
            }

            upLoadJobs.add(uploadJob)
        }
        // joinAll waits for every upload. If a child throws, coroutineScope cancels the other
        // children and rethrows, so the observer below is not called.
        upLoadJobs.joinAll()

        // Called only once, with the counter and the URI list exactly as the jobs left them.
        uploadObserver(allDone.element,originalUriList)
    }
}


/**
 * Uploads every file in its own async child and, after all have finished, calls the observer once
 * with the number of results and the lists of original and thumbnail strings. An empty list
 * reports -1 and two empty lists.
 */
suspend fun imageFileUpload(uniqueId: String, imageFileList: MutableList<File>, targetStorageReference: StorageReference, metadata: List<StorageMetadata>?,
uploadObserver: (Int,MutableList<String>,MutableList<String>) -> Unit) {

    coroutineScope {

        // Each Deferred holds what imageFileUploadJob returns. Here only the second and third
        // values are used, as the original and thumbnail strings.
        val upLoadJobs = arrayListOf<Deferred<Triple<Int, String?, String?>>>()

        val originalUriList = arrayListOf<String>()
        val thumbnailUriList = arrayListOf<String>()
        var allDone = 0
        // The early return keeps the observer to one call, because the code below is skipped.
        if(imageFileList.size == 0) {
            uploadObserver(-1,originalUriList,thumbnailUriList)
            return@coroutineScope
        }
        // One async per file, so the uploads can run at the same time inside this scope.
        imageFileList.withIndex().forEach { (index,file) ->
            val uploadJob = async {
                imageFileUploadJob(file,uniqueId,index,targetStorageReference,metadata)
            }

            upLoadJobs.add(uploadJob)
        }

        // awaitAll returns results in input order, so entry i of both URI lists belongs to
        // imageFileList[i]; a path that was not uploaded stays "".
        val mapUpload = upLoadJobs.awaitAll()
        // allDone is raised once for each result, so when the code gets here it equals
        // imageFileList.size. If any job failed, awaitAll threw earlier and this code is not
        // reached.
        mapUpload.forEach { job->
            allDone ++
            originalUriList.add(job.second ?: "")
            thumbnailUriList.add(job.third ?: "")

        }
        uploadObserver(allDone,originalUriList,thumbnailUriList)
    }
}


/**
 * Uploads one bitmap through bitmapToInputstream and suspends until the task ends. await() throws
 * when the upload fails.
 */
suspend fun uploadToFireStorage(firestorageImgRef : StorageReference, bitmap: Bitmap,metadata: StorageMetadata?){

        // With metadata, any failure, not only a metadata problem, leads to a second upload
        // without metadata. A failure of that second upload goes to the caller.
        if(metadata != null){
            try {
                firestorageImgRef.putStream(bitmapToInputstream(bitmap),metadata).await()
            }catch (e:Exception){

                firestorageImgRef.putStream(bitmapToInputstream(bitmap)).await()
            }
        }else{
            // Without metadata, a failed upload throws straight to the caller.
            firestorageImgRef.putStream(bitmapToInputstream(bitmap)).await()
        }
}

/**
 * Does the same as uploadToFireStorage, but with putFile for a content or file Uri instead of a
 * stream.
 */
suspend fun uploadFileToFireStorage(firestorageImgRef : StorageReference, file: Uri,metadata: StorageMetadata?){

    if(metadata != null){
        try {
            // A failure of the upload with metadata makes the catch upload the same Uri again,
            // without metadata.
            firestorageImgRef.putFile(file,metadata).await()

        }catch (e:Exception){
            firestorageImgRef.putFile(file).await()
        }
    }else{
        firestorageImgRef.putFile(file).await()
    }
}


/**
 * Uploads exactly as imageFilesUploaderToFirebase does, but gives the observer the
 * StorageReference lists of the thumbnails and originals instead of paths. The counter and the
 * true/false rules are the same.
 */
fun imageFilesUploaderToFirebaseMarkReferenceOnlyOriginal(
    uniqueId : String,
    context: Context,
    imageFileList:List<File>,
    targetStorageReference:StorageReference,
    metadata : List<StorageMetadata>?,
    uploadObserver:(Boolean,MutableList<StorageReference>,MutableList<StorageReference>)->Unit
){

    // Filled the same way as in imageFilesUploaderToFirebase, but never passed to the observer
    // here.
    val uploadingResult = MutableList(imageFileList.size){""}
    var processNumber = 0
    // References are added in loop order, and only for files that reached an upload. A list index
    // therefore need not match the file index. Example: [a.jpg, b.txt, c.png] gives two originals,
    // for a and c.
    val thumbnailReferenceList = mutableListOf<StorageReference>()
    val originalReferenceList = mutableListOf<StorageReference>()

    // An empty list reports false and two empty lists. The check after the loop does not call the
    // observer again.
    if(imageFileList.size == 0) uploadObserver(false,thumbnailReferenceList,originalReferenceList)

    var totalProcessSize = 0  // 이미지 업적드 = 썸네일 업로드 + 원본 업로드

    imageFileList.forEachIndexed { ordering, imagefile ->
        val filepath = imagefile.path
        val fileExtension = filepath.fileExensionByString()
        val randName = date.generateRandAdderRenewal(uniqueId,"${ordering}_1",fileExtension)

        when(fileExtension){

            "gif","jpg","png","jpeg","webp"->{
                val originalBitmap = BitmapFactory.decodeFile(filepath)
                val bitmapThumbnail = bitmapImageResize(bitmap = originalBitmap,maxWidthSize = 450)
                var uploadImage : UploadTask? = null

                if(bitmapThumbnail != null){
                    if(uniqueId != ""){
                        val firestorageImgRef = targetStorageReference.child("/thumbnail/$randName")
                        // The reference is added before its upload starts, so it stays in the list
                        // even if the upload fails.
                        thumbnailReferenceList.add(firestorageImgRef)
                        firestorageImgRef.downloadUrl.addOnSuccessListener { }


                        if(metadata != null){
                            try {
                                uploadImage = firestorageImgRef.putStream(bitmapToInputstream(bitmapThumbnail),metadata[ordering])
                            }catch (e:Exception){
                                uploadImage = firestorageImgRef.putStream(bitmapToInputstream(bitmapThumbnail))
                            }
                        }else{
                            uploadImage = firestorageImgRef.putStream(bitmapToInputstream(bitmapThumbnail))
                        }
                        // Each started upload adds one to the total, which the listeners compare
                        // with processNumber.
                        totalProcessSize++

                        uploadImage?.continueWithTask { task->
                            if (!task.isSuccessful) {
                                task.exception?.let {
                                    throw it
                                }
                            }
                            firestorageImgRef.downloadUrl

                        }?.addOnCompleteListener { task ->

                                    if (task.isSuccessful) {
                                        processNumber++
                                        println("테스트 체크 썸네일 - 프로세스 넘버 $processNumber / 토탈넘버 $totalProcessSize")
                                        if(processNumber == totalProcessSize){
                                            uploadObserver(true,thumbnailReferenceList,originalReferenceList)
                                        }else{
                                            uploadObserver(false,thumbnailReferenceList,originalReferenceList)
                                        }

                                    } else {
                                        Toast.makeText(context, "이미지 등록 권한이 없습니다 (1728)",Toast.LENGTH_SHORT).show()
                                        processNumber++
                                        if(processNumber == totalProcessSize){
                                            uploadObserver(true,thumbnailReferenceList,originalReferenceList)
                                        }else{
                                            uploadObserver(false,thumbnailReferenceList,originalReferenceList)
                                        }
                                    }
                                }
                    }else{
                        Toast.makeText(context, "썸네일 이미지 등록 실패(28020). 계정 조회 실패. 실패가 계속되면 관리자에게 문의해주세요.",Toast.LENGTH_LONG).show()
                    }

                }else{
                    Toast.makeText(context, "썸네일 이미지 등록 실패(28020). 계정 조회 실패. 실패가 계속되면 관리자에게 문의해주세요.",Toast.LENGTH_LONG).show()
                }

                // The same rule as in the first uploader: there must be a uniqueId, and the bitmap
                // must be decoded unless the file is a gif.
                if(uniqueId != "" && (originalBitmap != null || fileExtension == "gif")){
                    val firestorageImgRef = targetStorageReference.child("/original/$randName")
                    uploadingResult[ordering] = firestorageImgRef.path
                    // The original reference is added before the upload, in the same way as the
                    // thumbnail reference.
                    originalReferenceList.add(firestorageImgRef)

                    if(metadata != null){
                        uploadImage = if(fileExtension == "gif"){
                            val fis = FileInputStream(File(filepath))
                            try {
                                firestorageImgRef.putStream(fis,metadata[ordering])
                            }catch (e:Exception){
                                firestorageImgRef.putStream(fis)
                            }
                        } else{
                            try {
                                firestorageImgRef.putStream(bitmapToInputstream(originalBitmap),metadata[ordering])
                            }catch (e:Exception){
                                firestorageImgRef.putStream(bitmapToInputstream(originalBitmap))
                            }
                        }
                    }else{
                        uploadImage = if(fileExtension == "gif"){
                            val fis = FileInputStream(File(filepath))
                            firestorageImgRef.putStream(fis)
                        } else firestorageImgRef.putStream(bitmapToInputstream(originalBitmap))

                    }
                    // Picture originals count toward the same total as the thumbnails.
                    totalProcessSize++

                    uploadImage.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            processNumber++
                            if(processNumber == totalProcessSize){
                                uploadObserver(true,thumbnailReferenceList,originalReferenceList)
                            }else{
                                uploadObserver(false,thumbnailReferenceList,originalReferenceList)
                            }
                        } else {
                            Toast.makeText(context, "이미지 등록 권한이 없습니다 (1729)",Toast.LENGTH_SHORT).show()
                            processNumber++
                            if(processNumber == totalProcessSize){
                                uploadObserver(true,thumbnailReferenceList,originalReferenceList)
                            }else{
                                uploadObserver(false,thumbnailReferenceList,originalReferenceList)
                            }
                        }
                    }

                }else{
                    Toast.makeText(context, "이미지 등록 실패(28024). 실패가 계속되면 관리자에게 문의하십시오.",Toast.LENGTH_LONG).show()
                }

            }
            "mp4","avi"->{
                // 영상: 캐시 폴더의 png 이미지를 썸네일로 사용
                val imageTemporFilePath = "${context.cacheDir}${File.separator}${fileNameByFile(imagefile)}.png"

                try{
                    val originalBitmap = BitmapFactory.decodeFile(imageTemporFilePath)
                    val bitmapThumbnail = bitmapImageResize(bitmap = originalBitmap,maxWidthSize = 450)
                    var uploadImage : UploadTask? = null

                    if(bitmapThumbnail != null){
                        if(uniqueId != ""){

                            // The video branch adds nothing to either reference list. A file list
                            // with only videos can therefore end with true and two empty lists.
                            val firestorageImgRef = targetStorageReference.child("/thumbnail/$randName")
                            if(metadata != null){
                                try {
                                    uploadImage = firestorageImgRef.putStream(bitmapToInputstream(bitmapThumbnail),metadata[ordering])
                                }catch (e:Exception){
                                    uploadImage = firestorageImgRef.putStream(bitmapToInputstream(bitmapThumbnail))
                                }
                            }else{
                                uploadImage = firestorageImgRef.putStream(bitmapToInputstream(bitmapThumbnail))
                            }
                            totalProcessSize++

                            uploadImage.addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    val downloadUri = task.result
                                    processNumber++
                                    uploadingResult[ordering] = downloadUri.toString()

                                    if(processNumber == totalProcessSize){
                                        uploadObserver(true,thumbnailReferenceList,originalReferenceList)
                                    }else{
                                        uploadObserver(false,thumbnailReferenceList,originalReferenceList)

                                    }



                                } else {
                                    Toast.makeText(context, "이미지 등록 권한이 없습니다 (1730)", Toast.LENGTH_SHORT).show()
                                    processNumber++
                                    if(processNumber == totalProcessSize){
                                        uploadObserver(true,thumbnailReferenceList,originalReferenceList)
                                    }else{
                                        uploadObserver(false,thumbnailReferenceList,originalReferenceList)

                                    }
                                }
                            }
                        }else{
                            Toast.makeText(context, "썸네일 이미지 등록 실패(2812). 실패가 계속되면 관리자에게 문의하십시오.",Toast.LENGTH_LONG).show()
                        }

                    }else{
                        Toast.makeText(context, "썸네일 이미지 등록 실패(2812). 실패가 계속되면 관리자에게 문의하십시오.",Toast.LENGTH_LONG).show()

                    }

                    // The original video upload runs even without a thumbnail, in the same way as
                    // in the first uploader.
                    if(uniqueId != ""){

                        val firestorageImgRef = targetStorageReference.child("/original/$randName")
                        val fis = FileInputStream(File(filepath))
                        if(metadata != null){
                            try {
                                uploadImage = firestorageImgRef.putStream(fis,metadata[ordering])
                            }catch (e:Exception){
                                uploadImage = firestorageImgRef.putStream(fis)
                            }
                        }else{
                            uploadImage = firestorageImgRef.putStream(fis)
                        }
                        totalProcessSize++

                        uploadImage?.addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                processNumber++
                                uploadingResult[ordering] = firestorageImgRef.path

                                if(processNumber == totalProcessSize){
                                    uploadObserver(true,thumbnailReferenceList,originalReferenceList)
                                }else{
                                    uploadObserver(false,thumbnailReferenceList,originalReferenceList)

                                }

                            } else {
                                Toast.makeText(context, "이미지 등록 권한이 없습니다 (1731)", Toast.LENGTH_SHORT).show()
                                processNumber++
                                if(processNumber == totalProcessSize){
                                    uploadObserver(true,thumbnailReferenceList,originalReferenceList)
                                }else{
                                    uploadObserver(false,thumbnailReferenceList,originalReferenceList)

                                }
                            }
                        }
                    }else{
                        Toast.makeText(context, "파일 등록 실패(2732). 실패가 계속되면 관리자에게 문의하십시오.", Toast.LENGTH_LONG).show()
                    }

                }catch (e:Exception){
                    Toast.makeText(context, "파일을 등록할 수 없습니다(5801)", Toast.LENGTH_LONG).show()
                }
            }
            "video"->{
                // 처리하지 않음
            }
            else->{
                Toast.makeText(context, "파일 형식을 알 수 없습니다(716) \n 확인된 포맷($fileExtension) ",Toast.LENGTH_LONG).show()
            }
        }
    }
    // When nothing was started for a non-empty list, the observer gets one final true.
    if(imageFileList.size != 0 && totalProcessSize == 0) uploadObserver(true,thumbnailReferenceList,originalReferenceList)

}

/**
 * Asks for at most one item under firestorageRef. When that listing succeeds, it loads the first
 * item into target, or the default image from Object.getBasicUserImage() when the folder is empty.
 * Nothing happens when targetFragment is null or the listing fails.
 */
fun imageThumbnailLoader(
    targetFragment : Fragment? = null,
    firestorageRef : StorageReference,
    target : AppCompatImageView,
    circleOtion:Boolean = true
){

    // list(1) limits the result to one item, so the image shown is whichever object the listing
    // returns first.
    firestorageRef.list(1).addOnSuccessListener { listResult->
        if(targetFragment != null){
            // Any exception thrown while the Glide request is built is caught and ignored, so the
            // view keeps what it showed before.
            try {
                // Glide.with(fragment) fails for a fragment that is not attached. The isAdded
                // check skips the load when the listing returns after the fragment has left.
                if(targetFragment.isAdded){
                    // The only difference between the two branches is RoundedCorners(30). Both
                    // skip Glide's disk cache, so a stored image is not read from a disk copy left
                    // by an earlier load.
                    if(circleOtion){
                        Glide.with(targetFragment)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .apply(RequestOptions.bitmapTransform( RoundedCorners(30)))
                            .load(
                                if(listResult.items.size != 0){                  // 대표 사진을 업로드 했으면 원본 이미지 사용
                                    // Builds a reference from the storage root using the item's
                                    // full path, so it points to the same object as the listed
                                    // item.
                                    FirebaseStorage.getInstance().reference.child(listResult.items[0].path)
                                }else {
                                    // When the folder is empty, the background color is set while
                                    // the load argument is being chosen, before the default image
                                    // loads.
                                    target.setBackgroundColor(Color.argb(255,144,254,200))
                                    Object.getBasicUserImage()
                                }

                            )
                            .into(target)
                    }else{
                        // This request is the same as the one above but without the corner
                        // transform.
                        Glide.with(targetFragment)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)

                            .load(
                                if(listResult.items.size != 0){                  // 대표 사진을 업로드 했으면 원본 이미지 사용
                                    FirebaseStorage.getInstance().reference.child(listResult.items[0].path)
                                }else {
                                    target.setBackgroundColor(Color.argb(255,144,254,200))
                                    Object.getBasicUserImage()
                                }

                            )
                            .into(target)
                    }

                }
            }catch (e:Exception){

            }
        }
    }

}
/**
 * Takes the last path segment, the part before its first ".", and returns the second "_"-separated
 * piece of that. Example: "/v/yt_abc_hd.mp4" gives "yt_abc_hd" and then "abc".
 */
fun fileNameByYoutubeVideoFormat(filepath: String):String{
    // A name without "_" makes index 1 throw, which returns "". With no "/", lastIndexOf gives -1,
    // so the substring starts at 0 and uses the whole string.
    return try {
        filepath.substring(filepath.lastIndexOf("/") + 1)
            .split(".")[0]
            .split("_")[1]
    }catch (e:Exception){
        ""
    }
}

/**
 * Returns the last path segment cut at its first ".". Example: "/x/photo.v2.jpg" gives "photo".
 */
fun fileNameByString(filepath: String):String{
    return try {
        filepath.substring(filepath.lastIndexOf("/") + 1)
            .split(".")[0]
    }catch (e:Exception){
        ""
    }
}

/**
 * Uses File.name up to its first ".". That base name is how the video thumbnails in the cache
 * directory are found.
 */
fun fileNameByFile(filepath: File):String{
    // Example: "clip.final.mp4" gives "clip". A name without a dot is returned whole.
    return try {
        filepath.name
            .split(".")[0]

    }catch (e:Exception){
        "unknown"
    }
}
