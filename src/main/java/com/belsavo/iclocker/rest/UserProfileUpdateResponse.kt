/*
 * A Response that may carry the updated user profile as a BioUser.
 */
package com.belsavo.iclocker.rest

import com.belsavo.iclocker.rest.response.Response
import com.belsavo.iclocker.rest.response.login.BioUser

class UserProfileUpdateResponse : Response() {
    var user: BioUser? = null
}
