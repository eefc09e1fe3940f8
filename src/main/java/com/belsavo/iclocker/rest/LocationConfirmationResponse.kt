/*
 * A Response with no extra fields whose toString renders it as JSON through Gson.
 */
package com.belsavo.iclocker.rest

import com.google.gson.Gson
import com.belsavo.iclocker.rest.response.Response

class LocationConfirmationResponse : Response() {

    override fun toString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
