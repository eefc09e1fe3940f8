/*
 * Configuration for selfie capture, built through the nested Builder. The Builder creates one
 * instance and writes its private fields directly, and outside code can only read them. Camera
 * type, preview, screen flash and manual capture default to 0, null, false and false when not set.
 */
package com.melvadex.libsmileid.core;

import android.content.Context;

public class SelfieCaptureConfig
{

    /**
     * Values meant for setCameraType. An unset cameraType is 0, which equals BACK_CAMERA.
     */
    public static int BACK_CAMERA = 0;
    public static int FRONT_CAMERA = 1;


    private boolean mManualCapture;
    private boolean mFlashScreenOnShutter;
    private CameraSourcePreview mPreview;
    private int cameraType;
    private Context context;

    public CameraSourcePreview getCameraPreview() {
        return mPreview;
    }

    public Context getContext() {
        return context;
    }

    public int getCameraType() {
        return cameraType;
    }

    public boolean isManualSelfieCapture()
    {
        return mManualCapture;
    }

    public boolean isFlashScreenOnShutter()
    {
        return mFlashScreenOnShutter;
    }

    public static class Builder
    {
        SelfieCaptureConfig selfieCaptureConfig;

        public Builder(Context context) {
            selfieCaptureConfig = new SelfieCaptureConfig();
            selfieCaptureConfig.context = context;
        }

        public Builder setCameraType(int cameraType) {
            selfieCaptureConfig.cameraType = cameraType;
            return this;
        }

        public Builder setPreview(CameraSourcePreview cameraSourcePreview)
        {
            selfieCaptureConfig.mPreview = cameraSourcePreview;
            return this;
        }

        public Builder setFlashScreenOnShutter(boolean _enableFlash)
        {
            selfieCaptureConfig.mFlashScreenOnShutter = _enableFlash;
            return this;
        }

        public Builder setManualSelfieCapture(boolean _manualCapture)
        {
            selfieCaptureConfig.mManualCapture = _manualCapture;
            return this;
        }

        /**
         * Returns the Builder's own instance rather than a copy, so later setter calls on the same
         * Builder change a config that was already built.
         */
        public SelfieCaptureConfig build()
        {
            return selfieCaptureConfig;
        }
    }

}
