/*
 * Shows a square, swipeable gallery of images with a dot indicator. ImagePagerWithFirebase keeps a
 * URI list and a loading state in saveable Compose state. It passes the paths and a setter for
 * each to asyncGetURIsFromFirebaseImgList. Once the state reads LoadEnd, the box recomposes and
 * shows a HorizontalPager with one page per URI. Each page, and an extra copy of the first image,
 * is drawn by BasicImginImgPager, which loads the URI asynchronously with Coil and forwards taps
 * to onClick.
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
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.annotation.ExperimentalCoilApi
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.rememberPagerState

@ExperimentalCoilApi
@ExperimentalPagerApi
@Composable
fun ImagePagerWithFirebase(
    firebasePath: List<String>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts empty and is replaced only through setUriListFunction.
    val imgUriList : MutableState<List<Uri>> = rememberSaveable {
        mutableStateOf(listOf())
    }

    // Starts as Loading, so the box shows nothing until the helper reports LoadEnd.
    val loadingState: MutableState<ImgLoadingState> = rememberSaveable {
        mutableStateOf(ImgLoadingState.Loading)
    }

    // Keyed on the state object, so the same lambda instance is reused across recompositions;
    // writing the value recomposes every reader of the list.
    val setUriListFunction = remember(imgUriList){
        { responseUriList : List<Uri> ->
            imgUriList.value = responseUriList
        }
    }

    // Same pattern as the URI setter: the lambda is reused and only writes the state's value.
    val setLoadingStatus = remember(loadingState){
        { stateResponse : ImgLoadingState ->
            loadingState.value = stateResponse
        }
    }

    // Called directly in the composable body, so it is invoked on every composition of this
    // function, not only the first.
    asyncGetURIsFromFirebaseImgList(
        firebasePath = firebasePath,
        setImgUriList = setUriListFunction,
        setImgLoadingState = setLoadingStatus
    )

    // The pager starts on page 0.
    val pagerState = rememberPagerState(0)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f),
        contentAlignment = Alignment.TopStart
    ){

        // Until LoadEnd, the box is an empty full-width square.
        if(loadingState.value == ImgLoadingState.LoadEnd) {

            // This guard keeps index 0 in bounds; with an empty list only a zero-page pager and
            // its indicator are composed.
            if(imgUriList.value.isNotEmpty()) {
                // Box stacks its children in order, so this copy of the first image sits beneath
                // the pager.
                BasicImginImgPager(
                    imgUri = imgUriList.value[0],
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f),
                    errorDrawableImg = null,
                    onClick = onClick
                )
            }

            HorizontalPager(
                count = imgUriList.value.size,
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
            ) { page ->
                if(loadingState.value == ImgLoadingState.Loading){
                    CircularProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .padding(8.dp),
                        strokeWidth = 2.dp,
                        color = Color.Green,

                        )
                }else if(loadingState.value == ImgLoadingState.LoadEnd){
                    // page runs from 0 until the list size, so this index is in bounds.
                    BasicImginImgPager(
                        imgUri = imgUriList.value[page],
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f),
                        errorDrawableImg = null,
                        onClick = onClick
                    )
                }
            }
            // Follows pagerState and sits bottom-centre, 10 dp above the box's lower edge.
            HorizontalPagerIndicator(
                pagerState = pagerState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 10.dp),
            )
        }
    }
}


/**
 * Loads one URI through Coil and shows it as a clickable image centred in a column.
 */
@ExperimentalCoilApi
@Composable
fun BasicImginImgPager(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    imgUri: Uri?,
    errorDrawableImg: Int?
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ){

        val context = LocalContext.current
        Image(
            painter = rememberAsyncImagePainter(
                model = ImageRequest.Builder(context).apply {
                    data(imgUri)
                    // Fades the image in once it has loaded.
                    crossfade(true)
                    // A non-null resource id becomes Coil's placeholder while the image loads;
                    // null sets no placeholder.
                    errorDrawableImg?.let { placeholder(it) }
                }.build()
            ),
            contentDescription = null,
            modifier = modifier.clickable(onClick = onClick),
        )
    }
}
