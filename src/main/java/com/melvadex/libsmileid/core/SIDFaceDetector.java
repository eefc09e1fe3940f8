package com.melvadex.libsmileid.core;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;

/**
 * Wraps a face detector and passes the first detected face to the camera source.
 */

public class SIDFaceDetector extends Detector<Face>{

    private Detector<Face> mDelegate;
    private final CameraSource mCameraSouce;

    public SIDFaceDetector(Detector<Face> detector, CameraSource cameraSource)
    {
        mDelegate = detector;
        mCameraSouce = cameraSource;
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = mDelegate.detect(frame);

        /**
         * currently we are supporting single face processing.
         */
        if (faces.size() > 0) {
            // SparseArray keeps keys sorted, so the face with the lowest id is passed on; any
            // others are ignored here.
            mCameraSouce.processFaceData(faces.valueAt(0), frame);
        }
        // All detected faces are still returned to the caller.
        return faces;
    }

    @Override
    public boolean isOperational() {
        return mDelegate.isOperational();
    }

    @Override
    public boolean setFocus(int i) {
        return mDelegate.setFocus(i);
    }
}
