package com.melvadex.libsmileid.core.captureCallback;

/**
 * Called by CameraSource at the shutter moment, just before the picture is taken.
 */
public interface OnShutterListener {
    void onShutter();
}
