/*
 * Loads native-lib when the class first initialises and returns the JNI method's string from
 * tryNative.
 */
package com.melvadex.libsmileid.coreNative;

public class Test {

    static {
        System.loadLibrary("native-lib");
    }

    public Test() {

    }

    public String tryNative() {
        return stringFromJNI();
    }

    public native String stringFromJNI();
}
