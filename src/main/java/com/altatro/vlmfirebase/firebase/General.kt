/*
 * Copies a Firestore profile map into a new HashMap. The GeoPoint under "l" is split into latitude
 * and longitude, "aref" becomes a Uri, thumbnailRef is dropped, and other keys are copied
 * unchanged.
 */
package com.altatro.vlmfirebase.firebase

import androidx.core.net.toUri
import com.google.firebase.firestore.GeoPoint

fun profileDataToHashMap(
    profiledata: Map<String, Any>
): HashMap<String, Any> {
    val detailDataHashmap = hashMapOf<String, Any>()
    for (data in profiledata) {
        if (data.key == "l") {
            // If "l" holds something other than a GeoPoint, the cast throws and the exception is
            // swallowed, so neither coordinate is written.
            try {
                detailDataHashmap["latitude"] =
                    (data.value as GeoPoint).latitude
                detailDataHashmap["longitude"] =
                    (data.value as GeoPoint).longitude
            } catch (e: Exception) { }
        } else if (data.key == "aref") {
            try {
                detailDataHashmap["aref"] =
                    data.value.toString().toUri()
            } catch (e: Exception) {
            }
        }  else if (data.key == "thumbnailRef") {
            // not copied
        }else {
            detailDataHashmap[data.key] = data.value
        }
    }
    return detailDataHashmap
}
