package com.melvadex.libsmileid.utils;

import android.text.TextUtils;

public class SIDTextUtils {

    /**
     * Finds out tag id from refID
     */
    static String extractTagFromRefID(final String refID, final String refIDPrefix) {
        // Empty inputs, or an ID shorter than its prefix, yield an empty string rather than an
        // exception.
        if (TextUtils.isEmpty(refID) ||
                TextUtils.isEmpty(refIDPrefix) ||
                refID.length() < refIDPrefix.length()) {
            return "";
        }
        // Drops prefix-length leading characters without checking they match the prefix, so ABCDE
        // with prefix ABC gives DE.
        return refID.substring(refIDPrefix.length(), refID.length());
    }


    public static String extractTagFromRefID(final String refNumber) {
        return extractTagFromRefID(refNumber, "D10_C101_T");
    }
}
