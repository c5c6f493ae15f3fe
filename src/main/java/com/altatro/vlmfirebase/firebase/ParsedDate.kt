/*
 * A date and time split into string fields, from year down to minute.
 */
package com.altatro.vlmfirebase.firebase

data class ParsedDate(
    val year: String,
    val month: String,
    val day: String,
    val hour: String,
    val min: String
)
