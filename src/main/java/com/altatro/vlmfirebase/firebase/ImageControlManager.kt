/*
 * Lists the files under targetPath/original/ in Firebase Storage, keeps their references, and
 * shows one of them as a circle-cropped, bordered bitmap in an image view. imageLoader drives the
 * flow: it forwards clicks to the picture-select listener, refills the shared reference list, and
 * starts the Glide load only after a successful listing. imageShower hands out that same list, so
 * callers see whatever the last listing left in it.
 */
package com.altatro.vlmfirebase.firebase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

import functions.functionDelayExecute
import functions.addborder

import mediaController.CoverageOption
import mediaController.Responser

import vlm.utils.R

class ImageControlManager(
    private val targetPath: String,
    val coverageOption: CoverageOption
) {

    private var imageConsitencyReady = false

    /**
     * Resolves imagePath from the storage root, so callers pass a full path rather than one
     * relative to targetPath.
     */
    private fun originalImagePath(imagePath: String): StorageReference {
        return FirebaseStorage.getInstance().reference.child(imagePath)
    }

    private fun thumbnailImagePathFromOriginalImagePath(originalFile: String): StorageReference {
        // The thumbnail keeps the original's file name in a sibling folder, e.g. name "a.jpg"
        // gives "$targetPath/thumbnail/a.jpg".
        return FirebaseStorage.getInstance().reference.child("$targetPath/thumbnail/${originalFile}")
    }

    private val imagePaths = mutableListOf<StorageReference>()
    var originalsReference: StorageReference = originalImagePath("$targetPath/original/")
    var thumbnailsReference: StorageReference = originalImagePath("$targetPath/thumbnail/")

    var globalAiv: AppCompatImageView? = null

    fun imageLoader(context: Context, aiv: AppCompatImageView) {
        globalAiv = aiv
        // With no listener set, a click does nothing.
        aiv.setOnClickListener { pictureSelectDialogFragment() }

        pullingImageListLoader { responser ->
            when (responser) {
                Responser.Correct -> {
                    userProfileImageLoader(context, aiv)
                }

                Responser.Timeout -> {

                }

                Responser.Exception -> {

                }
            }
        }
    }

    /**
     * Passes the live list, not a copy, so it is empty until a listing succeeds and is emptied
     * again while a new one runs.
     */
    fun imageShower(response: (List<StorageReference>,CoverageOption) -> Unit) {
        response(imagePaths,coverageOption)
    }

    private fun pullingImageListLoader(responser: (Responser) -> Unit) {
        var reponseChecker = false
        imagePaths.clear()
        originalsReference.listAll()
            .addOnSuccessListener { listResult ->
                //list 데이터 가져옴
                for (item in listResult.items) {     //여기서 모든 firebaseStorage item을 열거시킴
                    // Only files are added; subfolders, which listAll returns as prefixes, are
                    // skipped.
                    imagePaths.add(item)
                }
                // The flag is set before the callback so the delayed check below stays silent once
                // either listener has run.
                reponseChecker = true
                responser(Responser.Correct)
            }.addOnFailureListener {
                reponseChecker = true
                responser(Responser.Exception)
            }

        // Reports a timeout if neither listener has answered after 8 seconds
        functionDelayExecute(8000) {
            if (!reponseChecker) {
                responser(Responser.Timeout)
            }
        }

    }

    interface PictureSelectListener {
        fun a141PictureselectResponse()
    }

    private var pictureSelectListner: PictureSelectListener? = null

    fun setPictureSelectListener(listener: PictureSelectListener?) {
        pictureSelectListner = listener
    }

    private fun pictureSelectDialogFragment() {
        pictureSelectListner?.a141PictureselectResponse()
    }


    private fun userProfileImageLoader(context: Context, aiv: AppCompatImageView) {
        // Loads only the first reference whose request can be started
        for (i in imagePaths) {
            // An exception while building the request skips to the next reference. With an empty
            // list, nothing is loaded and the view keeps its current image.
            try {
                // The full image bypasses the disk cache, so every call downloads it again. The
                // thumbnail request keeps Glide's default caching.
                Glide.with(context).asBitmap()
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .thumbnail(Glide.with(context)
                        .asBitmap().circleCrop()
                        .load(thumbnailImagePathFromOriginalImagePath(i.name))
                    )
                    .load(i).into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // This runs for each bitmap that becomes ready, so the thumbnail is
                            // shown first and then replaced by the full image.
                            aiv.setImageBitmap(
                                addborder(
                                    resource, 2f, context, R.color.color_sky
                                )
                            )
                        }

                    })
            } catch (E: Exception) {
                continue
            }
            break
        }
    }


}
