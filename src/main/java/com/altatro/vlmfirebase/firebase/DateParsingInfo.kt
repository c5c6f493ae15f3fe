/*
 * Mutable holder for date-time parts, all kept as nullable strings.
 */
package com.altatro.vlmfirebase.firebase

class DateParsingInfo (var year:String?, var month:String?, var day:String?, var hour:String?, var minute:String?, var second:String?, var daynight:String?)
