/*
 * Runs a face-detection selfie capture and hands the result to the rest of the library.
 * captureSelfie reads the capture settings and checks that a camera exists. It then probes the
 * chosen camera for a preview size, initialises the overlay and builds a CameraSource whose
 * MultiProcessor gives each detected face a GraphicFaceTracker, and finally resets state and
 * starts the preview. On each detector update the tracker decides whether to request a picture:
 * automatically once enough frames exist and either the smile passes the threshold or the frame
 * count passes the timeout, or, in manual mode, only through the public takePicture. The picture
 * callback runs saveFrames, which stores the selfie, frames and preview frame in SmileIDSingleton,
 * starts the save service and reports through OnCompleteListener. The face-state and shutter
 * listeners are read while captureSelfie builds the overlay and source, so they must be set before
 * it is called.
 */
package com.melvadex.libsmileid.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.widget.ImageView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.melvadex.libsmileid.core.captureCallback.OnFaceStateChangeListener;
import com.melvadex.libsmileid.core.captureCallback.OnShutterListener;
import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.utils.AppData;
import com.melvadex.libsmileid.utils.SIDError;
import com.melvadex.libsmileid.utils.SIDLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class SmartSelfieManager
 * Manages capturing of SmartSelfie images using Google vision API
 */

public final class SmartSelfieManager {
    private static final String TAG = "SmartSelfieManager";

    private ImageView btnCapture;
    /**
     * Created on each captureSelfie call from the partner user id, then passed to the camera
     * source builder and to the save service intent.
     */
    private String referenceID;
    private SmileIDSingleton smileIDSingleton;
    private OnFaceStateChangeListener mFaceStateChangeListener;
    private OnCompleteListener onCompleteListener = null;
    private CameraUtils cameraUtils = new CameraUtils();
    private CameraSource mCameraSource = null;
    private Context mContext = null;
    private Handler mHandler = new Handler();
    /**
     * Blocks the inner takePicture from issuing a second picture request until reset clears it,
     * for example when the face goes missing.
     */
    private boolean isPictureTaken = false;
    private boolean isMainCapture = false;
    /**
     * Filled by getMaxPreviewWidthHeight; both stay 0 when no supported preview width reaches the
     * desired width, and are then requested as the preview size.
     */
    private int maxPreviewWidth = 0;
    private int maxPreviewHeight = 0;
    private GraphicOverlay mGraphicOverlay = null;
    /**
     * Compared with SelfieCaptureConfig.FRONT_CAMERA when choosing the camera id and passed to
     * setFacing; the no-argument constructor keeps this default.
     */
    private int mCameraType = 1;
    /**
     * Latest tracker made by the factory; the public takePicture delegates to it and returns false
     * while it is null.
     */
    private GraphicFaceTracker mGraphicFaceTracker;
    private boolean mIsManualSelfieCapture;
    private boolean mDoFlashScreen;
    /**
     * maxFrameTimeout, minSmileConfidence, isDisableRestart and numImagesToCapture are all loaded
     * from CaptureConfig at the start of captureSelfie.
     */
    private int maxFrameTimeout;
    private float minSmileConfidence;
    private boolean isDisableRestart;
    private OnShutterListener mOnShutterListener;
    private CameraSourcePreview mCameraPreview;
    /**
     * Raw bytes from the picture callback, scaled in saveFrames and cleared by reset.
     */
    private byte[] currentSelfieBytes;
    private int numImagesToCapture;

    /**
     * The remaining capture settings are not taken from this config; captureSelfie reads them from
     * CaptureConfig.
     */
    @SuppressWarnings({"unused"})
    public SmartSelfieManager(SelfieCaptureConfig config) {
        mContext = config.getContext();
        mCameraPreview = config.getCameraPreview();
        mCameraType = config.getCameraType();
        mIsManualSelfieCapture = config.isManualSelfieCapture();
        mDoFlashScreen = config.isFlashScreenOnShutter();
    }

    /**
     * Leaves the context and preview null, so the single-argument captureSelfie needs the config
     * constructor; with this one, use the overload that takes a Context and a preview.
     */
    @SuppressWarnings({"unused"})
    public SmartSelfieManager() {
    }

    public void captureSelfie(String partnerAssignedUserId){
        captureSelfie(mCameraPreview.getGraphicOverlay(), mContext,partnerAssignedUserId,mCameraPreview);
    }

    @SuppressWarnings("unused")
    @Deprecated
    public void captureSelfie(Context context, String partnerAssignedUserId,CameraSourcePreview cameraPreview) {
        captureSelfie(cameraPreview.getGraphicOverlay(), context,partnerAssignedUserId,cameraPreview);
    }

    @SuppressWarnings({"unused"})
    public void setOnFaceStateChangeListener(OnFaceStateChangeListener mFaceStateChangeListener) {
        this.mFaceStateChangeListener = mFaceStateChangeListener;
    }

    /**
     * Resets the capture state and starts the camera source.
     */

    private void init(Context context, CameraSourcePreview cameraPreview) {
        // reset runs before the preview starts so flags and counters from an earlier attempt
        // cannot trigger a picture at once.
        reset();
        startCameraSource(context,cameraPreview);
        // Clears the static oval state that is shared by every instance.
        OvalOverlay.isOvalDrawn = false;
        OvalOverlay.canvasValues = 0;
    }

    /**
     * Sets up the face detector and camera source and starts the selfie capture process.
     */
    private void captureSelfie(GraphicOverlay graphicOverlay, Context context, String partnerAssignedUserId, CameraSourcePreview cameraPreview) {
        this.mContext = context;
        referenceID = AppData.getInstance(context).createReferenceId(partnerAssignedUserId);
        // The thresholds are read again on every call, so a changed configuration takes effect on
        // the next capture.
        CaptureConfig config = new CaptureConfig(mContext);
        numImagesToCapture = config.getNumImagesToCapture();
        isDisableRestart = config.isDisableRestart();
        minSmileConfidence = config.getMinSmileConfidence();
        maxFrameTimeout = config.getMaxFrameTimeout();
        int maxFPS = config.getMaxFPS();

        smileIDSingleton = SmileIDSingleton.getInstance();

        VideoCaps videoCaps = new VideoCaps();
        // With no camera, error code 11 is reported with the user id as failed tag and nothing is
        // built; without a completion listener the call just returns.
        if (!videoCaps.deviceHasCamera()) {
            SIDException sidException = new SIDException(SIDError.getErrorMessage(context, 11));
            sidException.setErrorCode(11);
            sidException.setFailedTag(partnerAssignedUserId);
            if (onCompleteListener != null) {
                onCompleteListener.onError(sidException);
            }
            return;
        }

        // Detector in accurate mode with all landmarks and classifications, limited to the most
        // prominent face.
        FaceDetector detector = new FaceDetector.Builder(context).setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setProminentFaceOnly(true)
                .build();

        // Camera.open throws a RuntimeException when the camera cannot be opened; this is reported
        // with the same code 11 as a missing camera.
        try {
            getMaxPreviewWidthHeight();
        } catch (RuntimeException re) {
            SIDException sidException = new SIDException(SIDError.getErrorMessage(context, 11));
            sidException.setErrorCode(11);
            sidException.setFailedTag(partnerAssignedUserId);
            if (onCompleteListener != null) {
                onCompleteListener.onError(sidException);
            }
            return;
        }

        mGraphicOverlay = graphicOverlay;
        // The overlay receives the face-state listener and the shared handler, so both must be in
        // place before this point.
        mGraphicOverlay.init(context, mFaceStateChangeListener, btnCapture, graphicOverlay, mHandler);

        // The camera source is built after the overlay is set because it receives mGraphicOverlay.
        // Its preview size comes from getMaxPreviewWidthHeight.
        mCameraSource = new CameraSource.Builder(context, detector, new MultiProcessor.Builder<>(new GraphicFaceTrackerFactory()).build())
                .setRequestedPreviewSize(maxPreviewWidth, maxPreviewHeight)
                .setRequestedFps(maxFPS)
                .setReferenceId(referenceID)
                .setFacing(mCameraType)
                .setOnShutterCallback(mOnShutterListener)
                .setGrahicOverlay(mGraphicOverlay)
                .setDoFlashScreenOnShutter(mDoFlashScreen)
                .isManualSelfieCapture(mIsManualSelfieCapture)
                .build();

        // Starts the preview only after the source exists, because startCameraSource does nothing
        // while mCameraSource is null.
        init(context,cameraPreview);
    }

    /**
     * Returns the full preview frame of the camera source.
     */
    public FrameData getPreviewFrame() {
        // Needs a live camera source: mCameraSource is null before captureSelfie and after stop.
        return mCameraSource.getFullPreviewFrame();
    }

    /**
     * Stops the face state capture process
     */
    private void stopFaceStateCapture() {
        if (mHandler != null) {
            // A null token removes every pending callback and message on this handler, including
            // any posted through the overlay, which was given the same handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases the camera source
     */
    private void releaseCameraSource() {
        if (mCameraSource != null) {
            mCameraSource.release();
            // Nulling the field lets later null checks see the source is gone and keeps release
            // from running twice.
            mCameraSource = null;
        }
    }

    /**
     * Clears per-attempt state so a new picture can be requested; overlay processing, flash and
     * the static frame counter are reset only when restart is not disabled and the overlay exists.
     */
    private void reset() {
        isPictureTaken = false;
        FaceGraphic.hasFace = false;
        currentSelfieBytes = null;
        isMainCapture = false;

        if (!isDisableRestart && mGraphicOverlay != null) {
            // stop processing event in overlay
            mGraphicOverlay.processFaceState(false);
            mGraphicOverlay.setShowFlash(false);
            // Restarts the count that onUpdate and takePicture compare with numImagesToCapture and
            // maxFrameTimeout.
            CameraSource.frameNum = 0;
        }
    }

    /**
     * Stops the camera source.
     */
    public void stop() {
        // Releases the camera first, then drops pending handler work, then stops overlay
        // processing only if it is running.
        releaseCameraSource();
        stopFaceStateCapture();
        if (mGraphicOverlay != null) {
            if (mGraphicOverlay.faceStateIsProcessing()) {
                // stop processing event in overlay
                mGraphicOverlay.processFaceState(false);
            }
        }
    }

    /**
     * responseCode is passed through unchanged to the save service.
     */
    private void saveFrames(Context context, int responseCode) {
        try {
            List<FrameData> ready = mCameraSource.getFramesList();
            SIDLog.i(TAG, "Number of ready frames:" + ready.size());
            // Nothing is saved and onComplete is not called unless at least numImagesToCapture
            // frames were collected. Any exception in this method is logged and passed to
            // onError.
            if (ready.size() >= numImagesToCapture) {
                // currentSelfieBytes was set by the picture callback just before this method was
                // called.
                byte[] scaledImage = new ImageUtils(context).scaleImage(currentSelfieBytes);
                smileIDSingleton.setSelfieImageUI(scaledImage);
                smileIDSingleton.setFramesList(ready);
                FrameData fullPreviewFrame = mCameraSource.getFullPreviewFrame();
                smileIDSingleton.setPreviewFrame(fullPreviewFrame);
                // The service is started before onComplete, so frames are already handed off when
                // the listener runs.
                startSaveSelfieImagesService(responseCode,mCameraSource.getRotation());

                if (onCompleteListener != null) {
                    // The bitmap given to the listener is decoded from the full preview frame, not
                    // from the picture bytes.
                    Bitmap selfieBitmap = createFullPreviewBitmap(context);
                    onCompleteListener.onComplete(selfieBitmap);
                }
            } else {
                SIDLog.e(TAG, "Please retest until " + numImagesToCapture + " frames are captured");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SIDLog.e(TAG, "SmartSelfieManager : saveFrames() : An error occurred.  " + e.getMessage());
            if (onCompleteListener != null) {
                onCompleteListener.onError(e);
            }
        }
    }

    /**
     * Decodes the preview bytes starting at the scaling offset; for example 5000 bytes with offset
     * 0 decode all 5000. Returns null for null or empty bytes, and BitmapFactory also returns null
     * for undecodable data.
     */
    @Nullable
    private Bitmap createFullPreviewBitmap(Context context) {
        byte[] fullPreviewFrame = getPreviewFrame().getFrameBytes();
        CaptureConfig captureConfig = new CaptureConfig(context);
        return fullPreviewFrame != null && fullPreviewFrame.length > 0 ? BitmapFactory.decodeByteArray(fullPreviewFrame, captureConfig.getScalingOffset(), fullPreviewFrame.length - captureConfig.getScalingOffset()) : null;
    }

    /**
     * Starts the SaveSelfieImagesService
     *
     * @param responseCode success (0) or max frame timeout (1)
     */
    private void startSaveSelfieImagesService(int responseCode, int rotation) throws IOException {
        // The Intent only carries the extras; it is passed to the service's constructor and
        // started directly rather than through Context.startService.
        Intent intent = new Intent(mContext, SaveSelfieImagesService.class);
        intent.putExtra("keyReferenceID", referenceID);
        intent.putExtra("keyCaptureSelfieResponseCode", responseCode);
        intent.putExtra("keyRotation", rotation);
        new SaveSelfieImagesService(mContext, intent).start();

    }

    /**
     * Picks the smallest supported preview size at least as wide as the desired width
     */
    private void getMaxPreviewWidthHeight() {
        CaptureConfig captureConfig = new CaptureConfig(mContext);

        // Sets the front-facing flag from mCameraType so the matching camera id is looked up.
        captureConfig.setFronFacingCamera(mCameraType == SelfieCaptureConfig.FRONT_CAMERA);

        int cameraId;
        if (captureConfig.isFrontFacingCamera()) {
            cameraId = cameraUtils.getIdForRequestedCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            cameraId = cameraUtils.getIdForRequestedCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        // Run before Camera.open so an existing source can check for another open camera.
        if (mCameraSource != null) {
            mCameraSource.checkAnotherCameraOpen();
        }
        Camera captureSelfie = Camera.open(cameraId);
        List<Camera.Size> sizes = captureSelfie.getParameters().getSupportedPreviewSizes();
        ArrayList<Camera.Size> psFront = new ArrayList<>();
        // Sorts ascending by width so the first size that reaches the desired width is the
        // smallest one; for example widths 320, 640 and 1280 with desired 600 pick 640 and its
        // height.
        Collections.sort(sizes, new Comparator<Camera.Size>(){
            public int compare(Camera.Size a, Camera.Size b){
                // Collections.sort is stable, so sizes with the same width keep the camera's order
                // and the first of them wins.
                return Integer.valueOf(a.width).compareTo(b.width);
            }
        });

        boolean setDimensions = false;
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size s = sizes.get(i);
            // Every supported size goes into the stored list, not only the chosen one.
            psFront.add(s);
            if(!setDimensions){
                if (s.width >= captureConfig.getDesiredWidth()) {
                    maxPreviewWidth = s.width;
                    maxPreviewHeight = s.height;
                    setDimensions = true;
                }
            }
        }
        smileIDSingleton.setPreviewSizeListFront(psFront);
        // The probe camera is released so the camera source can open the same camera afterwards.
        captureSelfie.release();
    }


    @SuppressWarnings({"unused"})
    public void setShutterListener(OnShutterListener listener) {
        mOnShutterListener = listener;
    }

    @SuppressWarnings({"unused"})
    public boolean isFlashScreenOnShutter() {
        return mDoFlashScreen;
    }

    @SuppressWarnings({"unused"})
    @Deprecated
    public void setFlashScreenOnShutter(boolean isDoFlashScreen) {
        mDoFlashScreen = isDoFlashScreen;
    }

    @SuppressWarnings({"unused"})
    public boolean isManualSelfieCapture() {
        return mIsManualSelfieCapture;
    }

    @SuppressWarnings({"unused"})
    public boolean takePicture() {
        // False while no face has been detected, because the tracker is made only when a face
        // appears.
        return mGraphicFaceTracker != null && mGraphicFaceTracker.takePicture();
    }

    @SuppressWarnings({"unused"})
    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    /**
     * Starts the camera source preview if the camera source exists and camera permission is granted
     */
    private void startCameraSource(Context context,CameraSourcePreview cameraPreview) {
        if (mCameraSource != null) {
            try {
                // Without camera permission the method returns without starting the preview or
                // reporting anything.
                int rc = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                if (rc != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                cameraPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                releaseCameraSource();
                stopFaceStateCapture();
            }
        }
    }

    public interface OnCompleteListener {
        /**
         * previewBitmap may be null when the preview frame has no bytes or cannot be decoded.
         */
        void onComplete(Bitmap previewBitmap);

        void onError(Throwable throwable);
    }

    /**
     * Factory class for creating GraphicFaceTracker instances for each detected face
     */
    private class GraphicFaceTrackerFactory implements MultiProcessor.Factory<Face> {
        @Override
        public Tracker<Face> create(Face face) {
            SIDLog.e("Tag", "Face detected" + face);
            // Each new face replaces the stored tracker; prominent-only detection limits tracking
            // to one face at a time.
            mGraphicFaceTracker = new GraphicFaceTracker(mGraphicOverlay);
            return mGraphicFaceTracker;
        }
    }

    /**
     * Class GraphicFaceTracker
     * Class for receiving notifications when a face appears in the scene, moves, changes state
     * and disappears from the scene
     */
    private class GraphicFaceTracker extends Tracker<Face> {
        private GraphicOverlay mOverlay;
        private FaceGraphic mFaceGraphic;

        GraphicFaceTracker(GraphicOverlay overlay) {
            mOverlay = overlay;
            mFaceGraphic = new FaceGraphic(overlay);
        }

        @Override
        public void onNewItem(int i, Face face) {
            mFaceGraphic.setId(i);
        }

        private void takePicture(final int responseCode) {
            // isPictureTaken is set right after the request, not in the callback, so later updates
            // cannot request a second picture while the first is pending.
            if (!isPictureTaken) {
                mCameraSource.takePicture(new CameraSource.PictureCallback() {
                    @Override
                    public void onPictureTaken(final byte[] bytes) {
                        currentSelfieBytes = bytes;
                        saveFrames(mContext, responseCode);
                        // Face-state processing stops only after the frames have been handed off.
                        mGraphicOverlay.processFaceState(false);
                    }
                });
                isPictureTaken = true;
            }
        }

        /**
         * Update the position/characteristics of the face within the overlay
         */
        @Override
        public synchronized void onUpdate(Detector.Detections<Face> detections, Face face) {
            // The graphic is added and updated on every update, including in manual mode.
            mOverlay.add(mFaceGraphic);
            mFaceGraphic.updateFace(face);
            if (mGraphicOverlay != null) {
                // Starts overlay processing once; later updates see it running and skip this.
                if (!mGraphicOverlay.faceStateIsProcessing()) {
                    // start processing event in overlay
                    mGraphicOverlay.processFaceState(true);
                }
            }

            // In manual mode nothing is taken here; only the public takePicture requests a
            // picture.
            if (mIsManualSelfieCapture) {
                return;
            }

            if (FaceGraphic.hasFace) {
                // With, say, numImagesToCapture 3 and maxFrameTimeout 50: at frame 3 a smile above
                // the threshold gives code 0; a lower smile waits until frame 51 and gives code 1.
                // Either way the handler is cleared once a preview frame exists.
                if (CameraSource.frameNum >= numImagesToCapture) {
                    if (mCameraSource.getFullPreviewFrame() != null) {
                        stopFaceStateCapture();
                        if (FaceGraphic.faceSmile > minSmileConfidence) {
                            takePicture(SmileIDSingleton.SELFIE_RESPONSE_CODE_SUCCESS);
                        } else if (CameraSource.frameNum > maxFrameTimeout) {
                            takePicture(SmileIDSingleton.SELFIE_RESPONSE_CODE_MAX_FRAME_TIMEOUT);
                        }
                    }
                }
            }

            if (isMainCapture) {
                stopFaceStateCapture();
                takePicture(SmileIDSingleton.SELFIE_RESPONSE_CODE_SUCCESS);
            } else {
                SIDLog.e("Tag", "User not smile at this time --------------- " + FaceGraphic.faceSmile);
            }
        }

        /**
         * Take Picture
         *
         * @return true on success, false on failure
         */
        boolean takePicture() {
            // True means enough frames and a preview frame existed; the inner call itself requests
            // a picture only if none was taken since the last reset.
            boolean success = false;
            if (CameraSource.frameNum >= numImagesToCapture) {
                if (mCameraSource != null) {
                    if (mCameraSource.getFullPreviewFrame() != null) {
                        stopFaceStateCapture();
                        takePicture(SmileIDSingleton.SELFIE_RESPONSE_CODE_SUCCESS);
                        success = true;
                    }
                }
            }
            return success;
        }

        /**
         * Hide the graphic when the corresponding face was not detected.  This can happen for
         * intermediate frames temporarily (e.g., if the face was momentarily blocked from
         * view).
         */
        @Override
        public void onMissing(Detector.Detections<Face> detections) {
            // reset here lets a face that returns start a new attempt, and also restarts the frame
            // count when restart is enabled.
            mOverlay.remove(mFaceGraphic);
            reset();
        }

        /**
         * Called when the face is assumed to be gone for good. Remove the graphic annotation from the overlay.
         */
        @Override
        public void onDone() {
            // Unlike onMissing, this only removes the graphic and leaves capture state as it is.
            mOverlay.remove(mFaceGraphic);
        }
    }
}
