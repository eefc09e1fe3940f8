/*
 * Formats clock times as 12-hour strings, builds a one-hour circular geofence with its request and
 * the service PendingIntent that receives its transitions, removes geofences, and runs onboarding
 * tours. createTargetSequence chains two libraries: a TapTargetSequence for the toolbar navigation
 * icon and the screen centre, whose finish callback shows a MaterialTapTargetSequence of three
 * prompts, whose completion marks onboarding as done through AccountUtils. Both formatters are
 * static and shared by every call. SimpleDateFormat is not synchronized, so the two time methods
 * must not run at the same time on different threads.
 */
package com.belsavo.iclocker.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.services.GeofenceTransitionService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class MainFragmentUtil {
    private static final String logTag = MainFragmentUtil.class.getSimpleName();
    /**
     * 24-hour pattern used only to pull out the hour and minute as text. It formats in the default
     * time zone, so both time methods read the clock as local time.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Output pattern: a 12-hour clock with an AM/PM marker, whose text depends on the default
     * locale.
     */
    private static SimpleDateFormat amPmTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    /**
     * Returned as-is by createGeofencePendingIntent whenever it is non-null.
     */
    private static PendingIntent pendingGeofenceIntent;

    /**
     * Returns the time string format depending on the available options
     *
     * @return the location resumption time string value.
     */
    public static String getResumptionTimeString(Calendar calendar, long timeLeafMillis) {

        // Formats the instant as local "HH:mm", splits it on the colon and copies that hour and
        // minute onto the caller's calendar, which keeps its own date. For example, a value that
        // formats as "17:05" sets the calendar to 17:05:00.000 and returns "05:05 PM" in an
        // English locale.
        String timeChanges = timeFormat.format(new Date(timeLeafMillis));
        // Index 0 of the split is the hour and index 1 is the minute; "HH:mm" always yields
        // exactly these two parts.
        int hr = Integer.parseInt(timeChanges.split(":")[0]);
        int min = Integer.parseInt(timeChanges.split(":")[1]);

        // Writes into the caller's Calendar, so the caller sees the new time afterwards.
        // HOUR_OF_DAY takes 0 to 23, so 17 is read as 5 PM and not as an AM/PM hour.
        calendar.set(Calendar.HOUR_OF_DAY, hr);
        calendar.set(Calendar.MINUTE, min);
        // Clearing seconds and milliseconds makes the time fall exactly on the minute, both in the
        // returned string and in the calendar the caller keeps.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return amPmTimeFormat.format(calendar.getTime());

    }


    /**
     * Returns the time string format depending on the available options
     */
    public static String getClockInTimeString(Calendar calendar) {

        // Same steps as getResumptionTimeString, but applied to the current time. The caller's
        // calendar ends up at the start of the current local minute.
        long timeNow = System.currentTimeMillis();
        String timeChanges = timeFormat.format(new Date(timeNow));
        String[] split = timeChanges.split(":");
        int hr = Integer.parseInt(split[0]);
        int min = Integer.parseInt(split[1]);

        calendar.set(Calendar.HOUR_OF_DAY, hr);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Prints the resulting epoch milliseconds to standard output.
        System.out.println("Time: " + calendar.getTime().getTime());
        return amPmTimeFormat.format(calendar.getTime());

    }

    /**
     * Every geofence built here shares the request ID "UserGeoFence", so registering a new one
     * replaces the earlier one. The radius is in metres, the fence expires one hour after it is
     * added, and it reports both entering and leaving.
     */
    public static Geofence createGeofence(LatLng target, float radius) {
        //Build a Geofence object
        return new Geofence.Builder()
                .setRequestId("UserGeoFence")
                .setCircularRegion(target.latitude, target.longitude, radius)
                .setExpirationDuration(android.text.format.DateUtils.HOUR_IN_MILLIS)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    /**
     * Creates a request using the specified {@link Geofence}
     */
    public static GeofencingRequest createGeofenceRequest(Geofence geofence) {
        // With INITIAL_TRIGGER_ENTER, an enter event fires straight away if the device is already
        // inside the fence when it is added.
        return new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence).build();
    }

    /**
     * If no intent is cached, builds a service PendingIntent that targets
     * GeofenceTransitionService, with request code 0 and FLAG_UPDATE_CURRENT. Because the intent
     * and the request code are the same on every call, the system hands back the matching existing
     * PendingIntent. That same token is what removeGeofences needs to remove the fences registered
     * with it.
     */
    public static PendingIntent createGeofencePendingIntent(Activity activity) {
        if (pendingGeofenceIntent != null)
            return pendingGeofenceIntent;

        Intent geofenceIntent = new Intent(activity, GeofenceTransitionService.class);
        return PendingIntent.getService(activity, 0,
                geofenceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @SuppressLint("MissingPermission")
    public static void removeGeofences(Activity activity, PendingIntent mPendingGeofenceIntent) {
        // Remove geofences.
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(activity);
        // Removes every geofence registered with the given PendingIntent. Both listeners are tied
        // to the activity's lifecycle, and their bodies take no action.
        geofencingClient.removeGeofences(mPendingGeofenceIntent).addOnSuccessListener(activity, aVoid -> {

        }).addOnFailureListener(activity, e -> {

        });
    }

    /**
     * Shows a single non-cancelable highlight over the view with the given id in the activity's
     * layout, so the user has to tap the target to move on. The colour setters take colour
     * resource IDs, not colour values.
     */
    public static TapTargetView doTarget(@NonNull AppCompatActivity activity, int id, String primaryText, String secondaryText) {

        return TapTargetView.showFor(activity,
                TapTarget.forView(activity.findViewById(id), primaryText, secondaryText)
                        // All options below are optional
                        .outerCircleColor(R.color.red)      // Specify a color for the outer circle
                        .outerCircleAlpha(0.96f)            // Specify the alpha amount for the outer circle
                        .targetCircleColor(R.color.white)   // Specify a color for the target circle
                        .titleTextSize(20)                  // Specify the size (in sp) of the title text
                        .titleTextColor(R.color.white)      // Specify the color of the title text
                        .descriptionTextSize(10)            // Specify the size (in sp) of the description text
                        .descriptionTextColor(R.color.red)  // Specify the color of the description text
                        .textColor(R.color.blue)            // Specify a color for both the title and description text
                        .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                        .dimColor(R.color.black)            // If set, will dim behind the view with 30% opacity of the given color
                        .drawShadow(true)                   // Whether to draw a drop shadow or not
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)           // Specify whether the target is transparent (displays the content underneath)
                        .targetRadius(60),                  // Specify the target radius (in dp)
                new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);      // This call is optional
                    }
                });
    }


    /**
     * Shows the toolbar and screen-centre targets first, then the prompt sequence for the
     * indicator, location name and auth button; marks onboarding as done when it completes.
     */
    @SuppressLint("CheckResult")
    public static void createTargetSequence(@NonNull AppCompatActivity activity, @NonNull View indicatorView, @NonNull View locationNameView, @NonNull MapView mapView, @NonNull Toolbar toolbar, @NonNull Button authButton) {
        Typeface typefaceTitle = Typeface.createFromAsset(activity.getAssets(), "fonts/ubuntu-light.ttf");
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // The screen's pixel size is used only to place the centre target below.
        int width = displayMetrics.widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        Timber.tag(logTag).e("mapViewInfo->" + width + "\n" + height);

        // Resolves the resource to an actual colour value for the prompt builders. The TapTarget
        // calls further down take resource IDs instead.
        int promptColour = ContextCompat.getColor(activity, R.color.colorPrimary);

        // Second stage of the tour, in order: indicator, location name, auth button. The first
        // prompt is added as a created prompt and the other two as builders. Onboarding is marked
        // done only when this whole sequence completes.
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence()
                .addPrompt(new CustomPromptBuilder(activity)
                        .setPrimaryText("Location Indicator")
                        .setSecondaryText(activity.getString(R.string.indicator_description))
                        .setAnimationInterpolator(new FastOutSlowInInterpolator())
                        .setTarget(indicatorView)
                        .setCaptureTouchEventOnFocal(true)
                        .setPrimaryTextTypeface(typefaceTitle)
                        .setSecondaryTextTypeface(typefaceTitle)
                        .setFocalRadius(20.0f)
                        .setBackgroundColour(promptColour)
                        .create())
                .addPrompt(new CustomPromptBuilder(activity)
                        .setPrimaryText("")
                        .setSecondaryText(activity.getString(R.string.location_name_description))
                        .setAnimationInterpolator(new FastOutSlowInInterpolator())
                        .setTarget(locationNameView)
                        .setBackgroundColour(promptColour)
                        .setPromptBackground(new RectanglePromptBackground())
                        .setPromptFocal(new RectanglePromptFocal())
                        .setPrimaryTextTypeface(typefaceTitle)
                        .setSecondaryTextTypeface(typefaceTitle))
                .addPrompt(new CustomPromptBuilder(activity)
                        .setPrimaryText("")
                        .setSecondaryText(activity.getString(R.string.auth_description))
                        .setAnimationInterpolator(new FastOutSlowInInterpolator())
                        .setTarget(authButton)
                        .setBackgroundColour(promptColour)
                        .setPromptBackground(new RectanglePromptBackground())
                        .setPromptFocal(new RectanglePromptFocal())
                        .setPrimaryTextTypeface(typefaceTitle)
                        .setSecondaryTextTypeface(typefaceTitle))
                .setSequenceCompleteListener(() -> AccountUtils.setDoneOnBoarding(activity, true));

        // First target of the first stage: the toolbar's navigation icon. It is not cancelable,
        // with a 20 dp target radius.
        TapTarget hamburgerIconTarget = TapTarget.forToolbarNavigationIcon(toolbar, "", activity.getString(R.string.hamburger_description))
                .outerCircleColor(R.color.colorPrimary)
                .cancelable(false)
                .targetRadius(20);

        // A 2×2 pixel rectangle around the screen centre. On a 1080×1920 screen it is Rect(539,
        // 959, 541, 961). The target is transparent, so whatever is drawn at the centre stays
        // visible inside the 50 dp circle.
        TapTarget indicatorTarget = TapTarget.forBounds(new Rect((width / 2) - 1, (height / 2) - 1, (width / 2) + 1, (height / 2) + 1), "", activity.getString(R.string.location_description))
                .transparentTarget(true)
                .outerCircleColor(R.color.colorPrimary)
                .cancelable(false)
                .targetRadius(50);

        // The first stage has two targets. Only onSequenceFinish moves on to the prompt sequence.
        new TapTargetSequence(activity)
                .targets(hamburgerIconTarget, indicatorTarget)
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        // Starts the second stage only after both first-stage targets have been
                        // handled.
                        sequence.show();
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                        // Boolean will be true if the target was clicked.
                        Timber.tag(logTag).e("onSequenceStep");
                        Timber.tag(logTag).e("lastTarget %s", targetClicked);
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        // A cancelled first stage only logs, so the prompts never show and
                        // onboarding is not marked as done.
                        Timber.tag(logTag).e("onSequenceCanceled");
                    }
                }).start();
    }


    /**
     * Runs a single five-step TapTargetSequence: indicator, location name, map view, auth button
     * and then the toolbar icon. Its listener only logs and does not record that onboarding is
     * done.
     */
    @SuppressLint("CheckResult")
    public static void createTargetSequence1(@NonNull AppCompatActivity activity, @NonNull View indicatorView, @NonNull View locationNameView, @NonNull MapView mapView, @NonNull Toolbar toolbar, @NonNull Button authButton) {
        // Transparent targets keep the underlying view visible inside the highlight circle.
        TapTarget indicatorTarget = TapTarget.forView(indicatorView, "Location Indicator", activity.getString(R.string.indicator_description)).transparentTarget(true).targetRadius(10);

        TapTarget mapViewTarget = TapTarget.forView(locationNameView, "", activity.getString(R.string.location_name_description)).transparentTarget(true);

        TapTarget authCodeTarget = TapTarget.forView(authButton, "", activity.getString(R.string.auth_description)).transparentTarget(true).targetRadius(50);


        Timber.tag(logTag).e("mapViewInfo->" + mapView.getX() + "\n" + mapView.getY() + "\n" + mapView.getWidth() + "\n" + mapView.getHeight());

        // The map view target reuses the location-name description string.
        TapTarget popupMenu = TapTarget.forView(mapView, "", activity.getString(R.string.location_name_description)).targetRadius(20);

        TapTarget hamburgerIconTarget = TapTarget.forToolbarNavigationIcon(toolbar, "", activity.getString(R.string.hamburger_description)).targetRadius(20);

        new TapTargetSequence(activity)
                .targets(indicatorTarget, mapViewTarget, popupMenu, authCodeTarget, hamburgerIconTarget)
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        Timber.tag(logTag).e("onSequenceFinish");
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                        // Boolean will be true if the target was clicked.
                        Timber.tag(logTag).e("onSequenceStep");
                        Timber.tag(logTag).e("lastTarget %s", targetClicked);
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        Timber.tag(logTag).e("onSequenceCanceled");
                    }
                })
                .start();
    }
}
