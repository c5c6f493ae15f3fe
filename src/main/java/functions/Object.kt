/*
 * Gives other code the library's basic user image resource id.
 */
package functions

import vlm.utils.R

object Object {

    /**
     * The library's basic user image, a drawable resource id.
     */
    fun getBasicUserImage(): Int = R.drawable.basic_user_image
}
