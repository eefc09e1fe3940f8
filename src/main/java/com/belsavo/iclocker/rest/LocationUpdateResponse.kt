/*
 * A Response that may carry the updated location; the field is null when the reply has none.
 */
package com.belsavo.iclocker.rest

import com.belsavo.iclocker.rest.response.Response

class LocationUpdateResponse : Response() {
    var location: LocationResponse? = null
}
