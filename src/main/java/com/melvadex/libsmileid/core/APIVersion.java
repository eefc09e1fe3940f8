/*
 * Holds a minor, major and build number; the no-argument constructor keeps the initial field
 * values, and package-private setters change them.
 */
package com.melvadex.libsmileid.core;

/**
 * API version object
 */

 class APIVersion {

    private static final int MINOR_VERSION = 1;
    private static final int MAJOR_VERSION = 1;
    private static final int BUILD_NUMBER = 2;

    private int minorVersion = 1;

    private int majorVersion = 1;

    private int buildNumber = 2;

    APIVersion(){ }

    /**
     * Arguments run minor, major, build, with minor first, so callers must pass them in that
     * order.
     */
    APIVersion(int minor, int major, int bld){
        this.minorVersion = minor;
        this.majorVersion = major;
        this.buildNumber = bld;
    }

    int getMinorVersion() { return minorVersion; }
    void setMinorVersion(int minorVersion) { this.minorVersion = minorVersion; }

    int getMajorVersion() { return majorVersion; }
    void setMajorVersion(int majorVersion) { this.majorVersion = majorVersion; }

    int getBuildNumber() { return buildNumber; }
    void setBuildNumber(int buildNumber) { this.buildNumber = buildNumber; }
}
