/*
 * Carries an outcome as either a data value or an exception.
 */
package com.altatro.vlmfirebase.utils

sealed class FirebaseDataResult<out R> {
    data class Success<out T>(val data: T) : FirebaseDataResult<T>()

    /**
     * Nothing lets Error fit any result type.
     */
    data class Error(val exception: Exception) : FirebaseDataResult<Nothing>()
}
