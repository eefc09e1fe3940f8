package com.belsavo.iclocker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.di.DaggerApplicationComponent;
import com.belsavo.iclocker.notifications.BackgroundJobCreator;
import com.belsavo.iclocker.rest.response.login.BioUser;
import com.evernote.android.job.JobManager;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

/**
 * The app's Application: holds the process-wide instance that code without a Context of its own
 * reaches through getInstance and getContext, the signed-in user kept in memory, and the
 * single-device and location-confirmation flags. onCreate injects the activity injector and
 * starts the evernote JobManager that the reminder jobs need.
 */
public class MainApplication extends Application implements HasActivityInjector {

    private static MainApplication instance;
    private static boolean singleDeviceMode;
    // Once per process: the location-confirmation dialog is shown at most once per app run.
    private static boolean locationConfirmationShown;

    @Inject
    DispatchingAndroidInjector<Activity> activityInjector;

    private User user;
    private BioUser bioUser;

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static boolean getSingleDeviceMode() {
        return singleDeviceMode;
    }

    public static void setSingleDeviceMode(boolean singleDeviceMode) {
        MainApplication.singleDeviceMode = singleDeviceMode;
    }

    public static boolean isLocationConfirmationShown() {
        return locationConfirmationShown;
    }

    public static void setLocationConfirmationShown(boolean shown) {
        locationConfirmationShown = shown;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DaggerApplicationComponent.builder().application(this).build().inject(this);
        JobManager.create(this).addJobCreator(new BackgroundJobCreator());
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    /**
     * The user set by setUser. (A getUser of this name would clash with Context's own getUser.)
     */
    public User getStoredUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public BioUser getBioUser() {
        return bioUser;
    }

    public void setBioUser(BioUser bioUser) {
        this.bioUser = bioUser;
    }
}
