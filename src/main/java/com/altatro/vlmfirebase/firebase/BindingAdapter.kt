/*
 * Data-binding adapter that loads an image from Firebase Storage into an ImageView through Glide,
 * as a bitmap. The imageFromFirebase layout attribute gives a path under the storage root.
 */
package com.altatro.vlmfirebase.firebase

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.storage.FirebaseStorage

@BindingAdapter("imageFromFirebase")
fun bindImageFromFirebase(view: ImageView, imagePath: String?) {
    // A null or empty path starts no request, so the view keeps whatever it showed before.
    if (!imagePath.isNullOrEmpty()) {
        Glide.with(view.context)
            .asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .load(FirebaseStorage.getInstance().reference.child(imagePath))
            .listener(object :RequestListener<Bitmap>{
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                  // Returning false lets Glide go on with its default failure handling.
                  return false
                }


                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {

                  // Returning false lets Glide set the bitmap on the view itself.
                  return false
                }

            })
            .into(view)
    }
}
