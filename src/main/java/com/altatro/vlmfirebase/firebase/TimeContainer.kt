/*
 * Time split into day, hour, minute and second strings, each defaulting to "0".
 */
package com.altatro.vlmfirebase.firebase

data class TimeContainer(
    val day: String = "0",
    val hour: String = "0",
    val minute: String = "0",
    val second: String = "0",
)
