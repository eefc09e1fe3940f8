/*
 * Holds a location confirmation payload and turns it to and from JSON with Gson: toString writes
 * the JSON and toLocationConfirmation parses it.
 */
package com.belsavo.iclocker.pojo

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.belsavo.iclocker.utils.DeviceUtils
import com.belsavo.iclocker.utils.LocationUtils

class LocationConfirmation {

    @SerializedName("orgId")
    var orgId: String? = null

    @SerializedName("locId")
    var locId: String? = null

    @SerializedName("userId")
    var userId: String? = null

    @SerializedName("status")
    var status: String? = null

    /**
     * Latitude and longitude stay 0.0 when the JSON leaves them out.
     */
    @SerializedName("latitude")
    var latitude: Double = 0.0

    @SerializedName("longitude")
    var longitude: Double = 0.0

    /**
     * Filled from DeviceUtils whenever an instance is constructed. Gson then replaces it with any
     * value found in parsed JSON.
     */
    @SerializedName("deviceInfo")
    var deviceInfo = DeviceUtils.getDeviceInfo()


    @SerializedName("locationAccuracy")
    var locationAccuracy = LocationUtils.getLocationAccuracy()



    override fun toString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    companion object {

        fun toLocationConfirmation(jsonString: String): LocationConfirmation {
            val gson = Gson()
            return gson.fromJson(jsonString, LocationConfirmation::class.java)
        }
    }
}
