/*
 * Stages of an image load, from start through end or failure.
 */
package com.altatro.vlmfirebase.firebase

enum class ImgLoadingState {
    LoadingStart,
    Loading,
    LoadEnd,
    LoadFailed
}
