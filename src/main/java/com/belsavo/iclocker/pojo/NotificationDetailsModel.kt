/*
 * Holds one notification as a Room table row keyed by notificationId, with its organization,
 * location, attendance and clock-in details; readStatus is the only field that can change after
 * construction, and toString renders the whole row as JSON.
 */
package com.belsavo.iclocker.pojo

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.NonNull

import com.google.gson.Gson

@Entity
class NotificationDetailsModel(@field:PrimaryKey
                               @NonNull
                               val notificationId: String,
                               val userId: String,
                               val orgName: String,
                               val orgId: String,
                               val notifType: String,
                               val locId: String,
                               val locName: String,
                               val created: Long,
                               val punctualityType: String,
                               val attendanceStatus: String,
                               val clockinTime: Long,
                               val clockInLocationStatus: String,
                               var readStatus: Boolean
) {
    /**
     * Gson serializes every declared field, so the string reflects readStatus at the moment of the
     * call.
     */
    override fun toString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

}
