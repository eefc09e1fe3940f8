package com.melvadex.libsmileid.core.captureCallback;

/**
 * Told by GraphicOverlay each time the prompt state of the capture changes.
 */
public interface OnFaceStateChangeListener {
    void onFaceStateChange(FaceState faceState);
}
