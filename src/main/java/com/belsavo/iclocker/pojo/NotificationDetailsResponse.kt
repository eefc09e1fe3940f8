/*
 * Maps a reply's "total" count and "notif" entries onto a Response subclass for Gson.
 */
package com.belsavo.iclocker.pojo

import com.google.gson.annotations.SerializedName
import com.belsavo.iclocker.rest.response.Response

class NotificationDetailsResponse(
        @SerializedName("total")
        val total: Long = 0,
        @SerializedName("notif")
        val notificationList: List<NotificationDetails>
) : Response()
