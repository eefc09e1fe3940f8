/*
 * Stand-in for Answers' ContentViewEvent (Crashlytics), which no registry serves here.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends PredefinedEvent<ContentViewEvent> {

    public ContentViewEvent putContentName(String contentName) {
        return putPredefined("contentName", contentName);
    }

    public ContentViewEvent putContentType(String contentType) {
        return putPredefined("contentType", contentType);
    }
}
