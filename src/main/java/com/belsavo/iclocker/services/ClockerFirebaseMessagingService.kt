/*
 * Receives Firebase Cloud Messaging callbacks. A new token is stored locally under "device_token"
 * and pushed to the server for the current user. A data message that names an event becomes a
 * scheduled update. That needs three things: the "event" value must match a FirebaseEventType
 * constant name, and the sender must be a topic whose name after "/topics/" is the changed id. The
 * optional "locationId" value is passed along with it.
 */
package com.belsavo.iclocker.services

import android.content.Context

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.belsavo.iclocker.pojo.FirebaseEventType
import com.belsavo.iclocker.utils.AccountUtils
import com.belsavo.iclocker.utils.FirebaseUtils

import timber.log.Timber

class ClockerFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(refreshedToken: String?) {
        super.onNewToken(refreshedToken)
        Timber.tag(TAG).e("Refreshed token: %s", refreshedToken!!)
        sendRegistrationToServer(refreshedToken)
    }

    /**
     * Stores the token locally, then hands it to FirebaseUtils with the current user id for the
     * server.
     */
    private fun sendRegistrationToServer(refreshedToken: String) {
        AccountUtils.saveInfo(this, "device_token", refreshedToken)
        FirebaseUtils.pushDeviceTokenToServer(AccountUtils.getUserId(this), refreshedToken)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage!!.data
        Timber.tag(TAG).d("data size==> " + data.size)
        Timber.tag(TAG).d("data==> " + data)
        // Messages without an "event" key are logged and otherwise ignored.
        if (data[EVENT] != null) {
            try {
                // valueOf matches the exact constant name, case-sensitive; an unknown name throws
                // IllegalArgumentException, which the catch below logs, so the message is dropped.
                val firebaseEventType = FirebaseEventType.valueOf(data[EVENT]!!)
                val topicUrl = remoteMessage.from
                // No update is scheduled when the message has no sender; a missing "locationId" is
                // sent as an empty string.
                topicUrl?.let { getChangedId(it) }?.let {
                    FirebaseUtils.scheduleUpdate(this, firebaseEventType,
                            it, data["locationId"]?: "")
                }
            } catch (e: IllegalArgumentException) {
                Timber.tag(TAG).d(e)
            }

        }
    }

    /**
     * Drops the fixed eight-character prefix without checking it, e.g. "/topics/u42" gives "u42".
     */
    private fun getChangedId(topicUrl: String): String {
        return topicUrl.substring("/topics/".length)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    private fun getFirebaseEventType(description: String?): FirebaseEventType {
        return if (FirebaseEventType.LOCATION_UPDATED.description.equals(description!!, ignoreCase = true)) {
            FirebaseEventType.LOCATION_UPDATED
        } else if (FirebaseEventType.USER_PROFILE_UPDATED.description.equals(description, ignoreCase = true)) {
            FirebaseEventType.USER_PROFILE_UPDATED
        } else if (FirebaseEventType.USER_ADDED_TO_NEW_LOCATION.description.equals(description, ignoreCase = true)) {
            FirebaseEventType.USER_ADDED_TO_NEW_LOCATION
        } else if (FirebaseEventType.ATTENDANCE_PROCESSED.description.equals(description, ignoreCase = true)) {
            FirebaseEventType.ATTENDANCE_PROCESSED
        } else if (FirebaseEventType.ATTENDANCE_PROCESSING_FAILED.description.equals(description, ignoreCase = true)) {
            FirebaseEventType.ATTENDANCE_PROCESSING_FAILED
        } else if (FirebaseEventType.ENROLLMENT_SUCCESSFUL.description.equals(description, ignoreCase = true)) {
            FirebaseEventType.ENROLLMENT_SUCCESSFUL
        } else {
            FirebaseEventType.USER_REASSIGNED
        }
    }

    companion object {
        private const val TAG = "ClockerFirebaseMessagin"
        /**
         * Data-payload key that names the event type.
         */
        private const val EVENT = "event"
        private const val ADMIN_CHANNEL_ID = "admin_channel"
    }
}
