/*
 * Describes one notification as read from JSON by Gson, and is left open so other models can
 * extend it.
 */
package com.belsavo.iclocker.pojo

import com.google.gson.annotations.SerializedName

/**
 * JSON uses the serialized keys, not the property names: lockInLocationStatus reads
 * "clockInLocationStatus". readStatus is the only property that can change after construction.
 */
open class NotificationDetails(
        @SerializedName("orgName")        val orgName: String,
        @SerializedName("orgId")          val orgId: String,
        @SerializedName("notifType")      val notifType: String,
        @SerializedName("locId")          val locId: String,
        @SerializedName("locName")        val locName: String,
        @SerializedName("created")        val created: Long,
        @SerializedName("punctualityType")      val punctualityType: String? = "",
        @SerializedName("attendanceStatus")      val attendanceStatus: String? = "",
        @SerializedName("clockinTime")      val clockinTime: Long = 0,
        @SerializedName("clockInLocationStatus")      val lockInLocationStatus: String? = "",
        @SerializedName("readStatus")     var readStatus: Boolean = false)
