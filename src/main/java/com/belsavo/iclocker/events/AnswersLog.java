/*
 * Static helpers that report app activity to Crashlytics and its Answers analytics. Login,
 * sign-up, email verification, upload, authentication, page-view and sign-out outcomes each become
 * an Answers event, mostly with status and message attributes. Authentication requests also write
 * breadcrumb lines to the Crashlytics log and record a non-fatal AuthenticationException before
 * their event is sent. Timestamps are formatted with Utilities.DATE_FORMAT_REPORT at call time,
 * and no state is kept between calls.
 */
package com.belsavo.iclocker.events;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.belsavo.iclocker.exception.AuthenticationException;
import com.belsavo.iclocker.rest.request.ClockInRequest;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.Utilities;

import java.util.Date;

public class AnswersLog {

    public static void logAuthRequests(ClockInEvent.AuthServer authServer, ClockInEvent.Report report,
                                       ClockInRequest.ClockInMode authMode,ClockInEvent.Event event,long duration){
        // Integer division drops the remainder, so a duration of 2500 becomes 2 and is labelled
        // "2s". That seconds value feeds both the breadcrumbs and the ClockInEvent.
        final long durationSecs = duration/1000;
        // The first argument joins the server and event names with a space, for example "SMILE
        // ON_ERROR". It becomes the type text of the recorded exception.
        AnswersLog.logSmileErrorRequest(authServer.name() +" "+ event.name(),"Status=>",
                report.name(),"Mode=>"+authMode.getDisplayName(),"Duration => "+durationSecs+"s",
                "UserID=> "+ AccountUtils.getUserId());

        Answers.getInstance().logCustom(new ClockInEvent(authServer,report,authMode,event,durationSecs));

    }

    /**
     * Writes each string as a Crashlytics log line, then records an AuthenticationException whose
     * message is "TYPE: " plus the first string. The lines are logged first so they accompany that
     * exception report. Calling with no arguments throws ArrayIndexOutOfBoundsException at
     * smileTypes[0].
     */
    public static void logSmileErrorRequest(String ... smileTypes){
        for (String errorDescription : smileTypes) {
            Crashlytics.log(errorDescription);
        }

        Crashlytics.logException(new AuthenticationException("TYPE: "+smileTypes[0]));

    }

    /**
     * Same as logLogInRequest except the method is "SingleDevice", which keeps the two login paths
     * apart in Answers.
     */
    public static void logSingleDeviceLogInRequest(boolean successful, String errorMessage){
        LoginEvent loginEvent = new LoginEvent()
                .putMethod("SingleDevice")
                .putSuccess(successful)
                .putCustomAttribute("MESSAGE",errorMessage);

        Answers.getInstance().logLogin(loginEvent);
    }


    public static void logLogInRequest(boolean successful, String errorMessage) {
        LoginEvent loginEvent = new LoginEvent()
                .putMethod("Mobile")
                .putSuccess(successful)
                .putCustomAttribute("MESSAGE",errorMessage);

        Answers.getInstance().logLogin(loginEvent);
    }

    public static void logSignUpRequest(boolean successful, String errorMessage) {
        SignUpEvent signUpEvent = new SignUpEvent()
                .putMethod("Mobile")
                .putSuccess(successful)
                .putCustomAttribute("MESSAGE",errorMessage);

        Answers.getInstance().logSignUp(signUpEvent);
    }


    /**
     * This and the next two verification loggers share one shape: STATUS is SUCCESS or FAILURE
     * from the flag, and MESSAGE is passed through as given.
     */
    public static void logCreateVerificationRequest(boolean successful, String errorMsg) {
        CustomEvent event = new CustomEvent("CREATE EMAIL VERIFICATION");
        event.putCustomAttribute("STATUS",successful ? "SUCCESS" : "FAILURE");
        event.putCustomAttribute("MESSAGE",errorMsg);

        Answers.getInstance().logCustom(event);
    }

    public static void logCodeVerificationRequest(boolean successful, String errorMsg) {
        CustomEvent event = new CustomEvent("CODE VERIFICATION");
        event.putCustomAttribute("STATUS",successful ? "SUCCESS" : "FAILURE");
        event.putCustomAttribute("MESSAGE",errorMsg);

        Answers.getInstance().logCustom(event);
    }


    public static void logVerifyUserRequest(boolean successful, String errorMsg) {
        CustomEvent event = new CustomEvent("EMAIL VERIFICATION");
        event.putCustomAttribute("STATUS",successful ? "SUCCESS" : "FAILURE");
        event.putCustomAttribute("MESSAGE",errorMsg);

        Answers.getInstance().logCustom(event);
    }


    public static void logAuthUploadEvent(long duration) {
        CustomEvent event = new CustomEvent("UPLOAD EVENT");
        // The duration is not converted. DURATION holds the raw number and DURATION_SECS is that
        // same number with "s" appended, in whatever unit the caller passes.
        event.putCustomAttribute("DURATION",duration);
        event.putCustomAttribute("DURATION_SECS",duration+"s");

        Answers.getInstance().logCustom(event);
    }

    public static void logAuthSuccessEvent(long duration, String errorMsg,int confidenceValue) {
        CustomEvent event = new CustomEvent("AUTHENTICATED EVENT");
        event.putCustomAttribute("DURATION",duration);
        event.putCustomAttribute("DURATION_SECS",duration+"s");
        // The confidence is stored as text. A null message is replaced with an empty string here,
        // unlike the other loggers, which pass the message unchanged.
        event.putCustomAttribute("CONFIDENCE_VALUE",String.valueOf(confidenceValue));
        event.putCustomAttribute("MESSAGE",errorMsg==null ? "" : errorMsg);

        Answers.getInstance().logCustom(event);
    }

    public static void logAuthErrorEvent(long duration, String errorMsg) {
        CustomEvent event = new CustomEvent("AUTH ERROR EVENT");
        event.putCustomAttribute("DURATION",duration);
        event.putCustomAttribute("DURATION_SECS",duration+"s");
        event.putCustomAttribute("MESSAGE",errorMsg);

        Answers.getInstance().logCustom(event);
    }

    public static void logPageView(String screenName, String screenType) {

        // Stamps the time the view was logged alongside the screen name and type.
        String actionTime = Utilities.DATE_FORMAT_REPORT.format(new Date());
        ContentViewEvent contentViewEvent = new ContentViewEvent()
                .putContentName(screenName)
                .putContentType(screenType)
                       .putCustomAttribute("TIME_OF_ACTION",actionTime);
        Answers.getInstance().logContentView(contentViewEvent);
    }


    public static void logSignOut(ClockInEvent.Report report) {
        // SignOutEvent is package-private, so callers outside this package log sign-outs through
        // this method.
        Answers.getInstance().logCustom(new SignOutEvent(report));
    }
}
