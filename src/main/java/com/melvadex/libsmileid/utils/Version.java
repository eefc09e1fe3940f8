/*
 * Returns fixed library version name and code, plus a UX version string.
 */
package com.melvadex.libsmileid.utils;

public class Version {
    public static String name() {
        return "5.1.7";
    }

    public int code() {
        return 1;
    }

    public static String UX_VERSION_NAME = "1.0";
}
