/*
 * Builds the package-private Answers event "Sign Out", holding the report status and the sign-out
 * time formatted when the event is constructed.
 */
package com.belsavo.iclocker.events;

import com.crashlytics.android.answers.CustomEvent;
import com.belsavo.iclocker.utils.Utilities;

import java.util.Date;

class SignOutEvent extends CustomEvent {
    SignOutEvent(ClockInEvent.Report report) {
        super("Sign Out");
        putCustomAttribute("STATUS",report.toString());
        putCustomAttribute("TIME_OF_ACTION", Utilities.DATE_FORMAT_REPORT.format(new Date()));
    }
}
