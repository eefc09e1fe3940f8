/*
 * Lets a fragment report its confirm and reject buttons, with confirm passing the notification
 * details back.
 */
package com.belsavo.iclocker.interfaces

import com.belsavo.iclocker.pojo.NotificationDetailsModel

interface OnFragmentButtonsInteractionListener {
    fun onConfirmButtonClicked(notificationDetailsModel: NotificationDetailsModel)

    fun onRejectButtonClicked()
}
