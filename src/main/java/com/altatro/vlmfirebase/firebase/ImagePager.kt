/*
 * Shows a list of image Uris as a square, swipeable pager with a dot indicator along the bottom
 * edge. ImagePagerWithIndicator owns one pager state and hands it to both the pager and the
 * indicator, so the dots follow swipes. Each page renders BasicImginImgPagerWithFirebase, which
 * loads its Uri through Coil. Every image calls the same onClick, whichever page is shown.
 */
package com.altatro.vlmfirebase.firebase

import android.net.Uri

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.rememberPagerState

/**
 * Square, full-width pager with one page a Uri of imgList; a null or empty list shows no page.
 */
@Composable
@ExperimentalPagerApi
fun ImagePagerWithIndicator(
    onClick : () -> Unit,
    modifier: Modifier = Modifier,
    imgList : List<Uri>?,
) {
    // A null list becomes empty, so the pager gets a count of 0 and shows nothing.
    val uriList = imgList.orEmpty()
    // Starts on page 0 and survives recomposition.
    val pagerState = rememberPagerState(0)

    // fillMaxWidth with aspectRatio(1f) makes height equal width, so a 360dp-wide box is 360dp
    // tall.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f),
        contentAlignment = Alignment.TopStart
    ){
        HorizontalPager(
            count = uriList.size,
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
        ) { page ->
            BasicImginImgPagerWithFirebase(
                onClick = onClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
                imgUri = uriList[page],
                errorDrawableImg = null
            )
        }
        // Declared after the pager so it draws on top of the images, 10dp above the bottom edge.
        HorizontalPagerIndicator(
            pagerState = pagerState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 10.dp),
        )
    }
}


/**
 * Loads one image from imgUri with a crossfade. When errorDrawableImg is not null, it is used as
 * the placeholder. The pager passes null, so its pages get no placeholder.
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

        // contentDescription is null, so screen readers skip the image.
        Image(
            painter = rememberAsyncImagePainter(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(imgUri)
                    .apply {
                        // Fades from the placeholder or blank area to the loaded image rather than
                        // swapping abruptly.
                        crossfade(true)
                        // Only set a placeholder when a drawable was supplied
                        errorDrawableImg?.let { error -> placeholder(error) }
                    }
                    .build()
            ),

            contentDescription = null,
            modifier = modifier.clickable(onClick = onClick)
        )
    }
}
