/*
 * Stand-in for Answers' PredefinedEvent (Crashlytics), which no registry serves here.
 */
package com.crashlytics.android.answers;

public abstract class PredefinedEvent<T extends PredefinedEvent> extends AnswersEvent<T> {

    @SuppressWarnings("unchecked")
    T putPredefined(String key, Object value) {
        attributes.put(key, String.valueOf(value));
        return (T) this;
    }
}
