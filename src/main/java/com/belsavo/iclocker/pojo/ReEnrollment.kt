/*
 * Mutable holder for a re-enrollment request: status, organization, location, user, match accuracy
 * and image.
 */
package com.belsavo.iclocker.pojo

import com.belsavo.iclocker.enums.Status

class ReEnrollment {
    var status: Status? = null
    var orgId: String = ""
    var locId: String = ""
    var email: String? = null
    var userId: String = ""
    var matchAccuracy: String = ""
    var img: String = ""
}
