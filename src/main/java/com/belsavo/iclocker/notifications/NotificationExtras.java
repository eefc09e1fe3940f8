/*
 * Carries one reminder notification's channel, title, text, description and type.
 * NotificationUtils fills it through makeNotification and copies its fields into a job bundle, and
 * toString renders it as JSON through Gson.
 */
package com.belsavo.iclocker.notifications;

import com.google.gson.Gson;

public class NotificationExtras {

    private String channelId;
    private String title;
    private String contentText;
    private String reminderDesc;
    /**
     * Copied into the job bundle under the "id" key; the reminders built in NotificationUtils use
     * 200, or 203 for closing time.
     */
    private int punctualityType;

    public NotificationExtras() {

    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getReminderDesc() {
        return reminderDesc;
    }

    public void setReminderDesc(String reminderDesc) {
        this.reminderDesc = reminderDesc;
    }

    public int getPunctualityType() {
        return punctualityType;
    }

    public void setPunctualityType(int punctualityType) {
        this.punctualityType = punctualityType;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
