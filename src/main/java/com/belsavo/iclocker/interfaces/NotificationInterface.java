/*
 * Callback with three hooks: one notification's details, a notification count as an int, and a
 * bare update signal.
 */
package com.belsavo.iclocker.interfaces;

import com.belsavo.iclocker.pojo.NotificationDetailsModel;

public interface NotificationInterface {
    public void getNotification(NotificationDetailsModel notificationDetailsModel);
    public void postCount(int count);
    public void postUpdate();
}
