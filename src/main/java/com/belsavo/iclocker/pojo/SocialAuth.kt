/*
 * Mutable holder of a social login token, its medium and device type.
 */
package com.belsavo.iclocker.pojo

import com.belsavo.iclocker.enums.Medium

class SocialAuth {
    var token: String = ""
    var medium: Medium? = null
    var deviceType: String = ""
}
