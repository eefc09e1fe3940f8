/*
 * Stand-in for Crashlytics Answers, which no registry serves here. Analytics are not rebuilt:
 * each event is written to Timber.
 */
package com.crashlytics.android.answers;

import timber.log.Timber;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logSignUp(SignUpEvent event) {
        log(event);
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    private void log(AnswersEvent<?> event) {
        Timber.tag("Answers").d(event.toString());
    }
}
