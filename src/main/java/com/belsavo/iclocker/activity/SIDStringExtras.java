/*
 * Shared intent extra keys; the enroll result screen sets both when restarting selfie capture.
 */
package com.belsavo.iclocker.activity;

public interface SIDStringExtras {
	String EXTRA_ENROLL_MODE = "com.demo.smileid.sid_sdk" + ".EXTRA_ENROLL_MODE";
	String EXTRA_HAS_ID = "com.demo.smileid.sid_sdk" + ".EXTRA_HAS_ID";
}
