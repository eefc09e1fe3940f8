/*
 * Stand-in for Answers' SignUpEvent (Crashlytics), which no registry serves here.
 */
package com.crashlytics.android.answers;

public class SignUpEvent extends PredefinedEvent<SignUpEvent> {

    public SignUpEvent putMethod(String method) {
        return putPredefined("method", method);
    }

    public SignUpEvent putSuccess(boolean success) {
        return putPredefined("success", success);
    }
}
