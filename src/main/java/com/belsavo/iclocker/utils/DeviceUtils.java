package com.belsavo.iclocker.utils;

import android.os.Build;

public class DeviceUtils {

    /**
     * Describes the device, e.g. "Google Pixel 3, Android 9 (28)".
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")";
    }
}
