/*
 * Builds the Answers custom event "Authentication Request" for one clock-in authentication
 * attempt, along with the enums that label it. The constructor stamps the current time and records
 * the clock-in mode's display name, the outcome keyed by server, the duration and the event type.
 */
package com.belsavo.iclocker.events;

import com.crashlytics.android.answers.CustomEvent;
import com.belsavo.iclocker.rest.request.ClockInRequest;
import com.belsavo.iclocker.utils.Utilities;

import java.util.Date;

public class ClockInEvent extends CustomEvent {

    public enum Report{
        SUCCESS,FAILED,NONE
    }

    public enum AuthServer{
        SMILE, BELSAVO
    }

    public enum Event{
        ON_UPLOAD,ON_AUTHENTICATED,ON_ENROLL,ON_ERROR,BELSAVO,SMILE
    }

    public ClockInEvent(AuthServer authServer, Report report, ClockInRequest.ClockInMode authMode, Event error, long duration) {
        super("Authentication Request");
        putCustomAttribute("TIME_OF_ACTION",Utilities.DATE_FORMAT_REPORT.format(new Date()));
        putCustomAttribute("CLOCK_IN_MODE",authMode.getDisplayName());
        // The attribute key is the server name, so the outcome shows up under "SMILE" or "BELSAVO"
        // with values such as "SUCCESS".
        putCustomAttribute("" + authServer.toString(),"" + report.toString());
        // Stored as a number. AnswersLog.logAuthRequests passes the duration already converted to
        // seconds.
        putCustomAttribute("DURATION", duration);
        putCustomAttribute("EVENT_TYPE", error.toString());
    }

}
