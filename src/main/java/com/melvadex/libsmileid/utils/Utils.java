package com.melvadex.libsmileid.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

public final class Utils {

    /**
     * True when the device is held in landscape.
     */
    public static boolean isLandScape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
