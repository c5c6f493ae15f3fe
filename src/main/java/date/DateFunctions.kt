/*
 * Builds storage object names that differ on every call: the user id, the time to the millisecond,
 * a random part, then an order counter.
 */
package date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * A new object name for uniqueId: uniqueId, the time and a random part, then adder (order and
 * counter, for example "0_1"), ending in ".extension". Every call gives another name.
 */
fun generateRandAdderRenewal(uniqueId: String, adder: String, extension: String?): String {
    val time = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Date())
    // The first eight characters of a UUID's text are hex digits, the part before its first
    // hyphen.
    val random = UUID.randomUUID().toString().substring(0, 8)
    return "${uniqueId}_${time}${random}_${adder}.${extension}"
}
