package com.altatro.vlmfirebase.firebase

import android.net.Uri

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

import com.google.accompanist.pager.ExperimentalPagerApi

@Composable
@ExperimentalPagerApi
fun ImagePagerWithIndicator(
    onClick : () -> Unit,
    modifier: Modifier = Modifier,
    imgList : List<Uri>?,
) {

}


/**
 * Shows imgUri, loaded asynchronously through Coil and centred in a column; imgUri may be null.
 */
@Composable
fun BasicImginImgPagerWithFirebase(
    onClick : () -> Unit,
    modifier: Modifier = Modifier,
    imgUri : Uri?,
    errorDrawableImg : Int?,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        Image(
            painter = rememberAsyncImagePainter(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(imgUri)
                    .apply {
                        // Crossfade fades from the placeholder to the loaded image instead of
                        // swapping it in abruptly.
                        crossfade(true)
                        // Only set a placeholder when a drawable was supplied
                        errorDrawableImg?.let { error -> placeholder(error) }
                    }
                    .build()
            ),

            contentDescription = null,
            modifier = modifier
        )
    }
}
