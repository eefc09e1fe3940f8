/*
 * Enum of five face capture states, ending with CAPTURING.
 */
package com.melvadex.libsmileid.core.captureCallback;

public enum FaceState {
    NO_FACE_FOUND,
    DO_MOVE_CLOSER,
    DO_SMILE,
    DO_SMILE_MORE,
    CAPTURING,
}
