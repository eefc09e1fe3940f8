package com.melvadex.libsmileid.core;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.face.Face;
import com.melvadex.libsmileid.core.captureCallback.OnShutterListener;
import com.melvadex.libsmileid.utils.DateTimeUtils;
import com.melvadex.libsmileid.utils.SIDLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The selfie camera: opens the requested camera with android.hardware.Camera, shows its preview
 * on a surface and hands each preview frame, on its own thread, to the face detector given to the
 * builder (wrapped in SIDFaceDetector). For frames with a face it keeps the cropped face frames of
 * the capture and the latest full preview frame.
 */
public class CameraSource {
    private static final String TAG = "CameraSource";
    private static final int PREVIEW_BUFFERS = 4;

    /**
     * Number of face frames handled in the current capture; reset when a source is built and by
     * SmartSelfieManager.
     */
    public static int frameNum;

    private final Context mContext;
    private final Object mCameraLock = new Object();
    private final CameraUtils mCameraUtils = new CameraUtils();
    private Camera mCamera;
    private int mCameraId;
    private int mFacing = SelfieCaptureConfig.FRONT_CAMERA;
    private int mRotation;
    private Size mPreviewSize;
    private int mRequestedWidth = 640;
    private int mRequestedHeight = 480;
    private int mRequestedFps = 5;
    private OnShutterListener mShutterListener;
    private GraphicOverlay mGraphicOverlay;
    private boolean mDoFlashScreen;
    private Detector<Face> mDetector;
    private Thread mProcessingThread;
    private FrameProcessingRunnable mFrameProcessor;

    private ImageUtils mImageUtils;
    private int mNumImagesToCapture;
    private final Object mFramesLock = new Object();
    private final List<FrameData> mFrames = new ArrayList<>();
    private FrameData mFullPreviewFrame;

    private CameraSource(Context context) {
        mContext = context;
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    public static class Builder {
        private final CameraSource mCameraSource;

        /**
         * The processor receives the detections of the detector; the detector is wrapped so that
         * every frame with a face also reaches this camera source.
         */
        public Builder(Context context, Detector<Face> detector, MultiProcessor<Face> processor) {
            mCameraSource = new CameraSource(context);
            mCameraSource.mDetector = new SIDFaceDetector(detector, mCameraSource);
            mCameraSource.mDetector.setProcessor(processor);
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mCameraSource.mRequestedWidth = width;
            mCameraSource.mRequestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(int fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        /**
         * Not kept: the save service reads the job's reference id from AppData.
         */
        public Builder setReferenceId(String referenceId) {
            return this;
        }

        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        public Builder setOnShutterCallback(OnShutterListener listener) {
            mCameraSource.mShutterListener = listener;
            return this;
        }

        public Builder setGrahicOverlay(GraphicOverlay overlay) {
            mCameraSource.mGraphicOverlay = overlay;
            return this;
        }

        public Builder setDoFlashScreenOnShutter(boolean doFlashScreen) {
            mCameraSource.mDoFlashScreen = doFlashScreen;
            return this;
        }

        /**
         * Not kept: manual capture is decided by SmartSelfieManager's tracker; frames are kept
         * either way.
         */
        public Builder isManualSelfieCapture(boolean manualCapture) {
            return this;
        }

        /**
         * A new source starts a new capture, so the frame count starts again.
         */
        public CameraSource build() {
            CameraSource source = mCameraSource;
            frameNum = 0;
            source.mImageUtils = new ImageUtils(source.mContext);
            source.mNumImagesToCapture = new CaptureConfig(source.mContext).getNumImagesToCapture();
            source.mFrameProcessor = source.new FrameProcessingRunnable();
            return source;
        }
    }

    /**
     * Opens the camera, starts its preview on the holder and the frame thread. Does nothing when
     * already started.
     */
    public void start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                return;
            }
            mCamera = createCamera();
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
            mFrameProcessor.setActive(true);
            mProcessingThread = new Thread(mFrameProcessor, TAG);
            mProcessingThread.start();
        }
    }

    /**
     * Stops the camera and the frame thread, then releases the detector and its processor.
     */
    public void release() {
        stop();
        mDetector.release();
    }

    /**
     * Releases the camera this source holds, so that the camera can be opened elsewhere.
     */
    public void checkAnotherCameraOpen() {
        stop();
    }

    /**
     * The frame thread is joined outside the camera lock: the detector's trackers may be taking a
     * picture on it.
     */
    private void stop() {
        mFrameProcessor.setActive(false);
        Thread thread = mProcessingThread;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                SIDLog.d(TAG, "Frame thread interrupted on release.");
            }
        }
        synchronized (mCameraLock) {
            mProcessingThread = null;
            if (mCamera != null) {
                mCamera.setPreviewCallbackWithBuffer(null);
                mCameraUtils.releaseCamera(mCamera);
                mCamera = null;
            }
        }
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * Rotation in degrees of the pictures of the opened camera.
     */
    public int getRotation() {
        return mRotation;
    }

    public List<FrameData> getFramesList() {
        synchronized (mFramesLock) {
            return new ArrayList<>(mFrames);
        }
    }

    /**
     * The latest full preview frame with a face, as JPEG; null until one is seen.
     */
    public FrameData getFullPreviewFrame() {
        synchronized (mFramesLock) {
            return mFullPreviewFrame;
        }
    }

    /**
     * Tells the shutter listener, flashes the screen when asked, and takes a JPEG picture.
     */
    public void takePicture(final PictureCallback callback) {
        synchronized (mCameraLock) {
            if (mCamera == null) {
                return;
            }
            if (mDoFlashScreen && mGraphicOverlay != null) {
                mGraphicOverlay.setShowFlash(true);
            }
            mCamera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    if (mShutterListener != null) {
                        mShutterListener.onShutter();
                    }
                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    callback.onPictureTaken(data);
                }
            });
        }
    }

    /**
     * Called by SIDFaceDetector, on the frame thread, for each frame with a face: keeps the face
     * crop (luma) among the capture's frames and the frame itself as the full preview.
     */
    void processFaceData(Face face, Frame frame) {
        Frame.Metadata metadata = frame.getMetadata();
        byte[] nv21 = frame.getGrayscaleImageData().array();
        ImageUtils.FaceData faceData = mImageUtils.createFaceData(face,
                mFacing == SelfieCaptureConfig.FRONT_CAMERA, nv21, metadata.getWidth(), metadata.getHeight());
        if (mImageUtils.isFaceTooFar(mPreviewSize, faceData)) {
            return;
        }
        ImageUtils.FaceData crop = mImageUtils.cropFace(faceData, 0);
        if (crop == null) {
            return;
        }
        String dateTime = DateTimeUtils.getCurrentDateTime();
        double smile = face.getIsSmilingProbability();
        FrameData faceFrame = new FrameData(frameNum, crop.getSourceByteBuffer().array(), smile, dateTime);
        faceFrame.setLeft(crop.getFaceRect().left);
        faceFrame.setTop(crop.getFaceRect().top);
        faceFrame.setRight(crop.getFaceRect().right);
        faceFrame.setBottom(crop.getFaceRect().bottom);

        int width = faceData.getSourceWidth();
        int height = faceData.getSourceHeight();
        FrameData preview = new FrameData(frameNum, mImageUtils.NV21toJPEG(
                faceData.getSourceByteBuffer().array(), 0, 0, width, height, width, height), smile, dateTime);
        preview.setWidth(width);
        preview.setHeight(height);

        synchronized (mFramesLock) {
            if (mFrames.size() < mNumImagesToCapture) {
                mFrames.add(faceFrame);
            } else {
                int index = new RubberBandUtils().getIndexToReplace(mFrames, mNumImagesToCapture, frameNum);
                if (index >= 0) {
                    mFrames.set(index, faceFrame);
                }
            }
            mFullPreviewFrame = preview;
            frameNum++;
        }
    }

    private Camera createCamera() throws IOException {
        mCameraId = mCameraUtils.getIdForRequestedCamera(mFacing);
        if (mCameraId == CameraUtils.INVALID_CAMERA_ID) {
            throw new IOException("No camera facing " + mFacing);
        }
        Camera camera = Camera.open(mCameraId);
        Camera.Parameters parameters = camera.getParameters();

        Camera.Size size = parameters.getSupportedPreviewSizes().get(0);
        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            if (Math.abs(s.width - mRequestedWidth) + Math.abs(s.height - mRequestedHeight)
                    < Math.abs(size.width - mRequestedWidth) + Math.abs(size.height - mRequestedHeight)) {
                size = s;
            }
        }
        mPreviewSize = new Size(size.width, size.height);
        parameters.setPreviewSize(size.width, size.height);

        int[] fpsRange = null;
        int fps = mRequestedFps * 1000;
        for (int[] range : parameters.getSupportedPreviewFpsRange()) {
            int diff = Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (fpsRange == null || diff < Math.abs(fps - fpsRange[0]) + Math.abs(fps - fpsRange[1])) {
                fpsRange = range;
            }
        }
        parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        parameters.setPreviewFormat(ImageFormat.NV21);
        mRotation = mCameraUtils.getRotationForSelfie(mContext, camera, parameters, mCameraId);
        camera.setParameters(parameters);
        if (mFacing == SelfieCaptureConfig.FRONT_CAMERA) {
            SmileIDSingleton.getInstance().setLensCharacteristicsFront(
                    mCameraUtils.setLensCharacteristics(parameters, mCameraId, mRotation));
        }

        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                mFrameProcessor.setNextFrame(data, camera);
            }
        });
        int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        for (int i = 0; i < PREVIEW_BUFFERS; i++) {
            camera.addCallbackBuffer(new byte[bufferSize]);
        }
        return camera;
    }

    /**
     * Runs the detector on the latest preview frame; frames that arrive while it is busy replace
     * the waiting one, whose buffer goes back to the camera.
     */
    private class FrameProcessingRunnable implements Runnable {
        private final Object mLock = new Object();
        private boolean mActive;
        private byte[] mPendingData;
        private int mPendingFrameId;

        void setActive(boolean active) {
            synchronized (mLock) {
                mActive = active;
                mLock.notifyAll();
            }
        }

        void setNextFrame(byte[] data, Camera camera) {
            synchronized (mLock) {
                if (mPendingData != null) {
                    camera.addCallbackBuffer(mPendingData);
                }
                mPendingData = data;
                mLock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                Frame frame;
                byte[] data;
                synchronized (mLock) {
                    while (mActive && mPendingData == null) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (!mActive) {
                        mPendingData = null;
                        return;
                    }
                    data = mPendingData;
                    mPendingData = null;
                    frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), mPreviewSize.getWidth(), mPreviewSize.getHeight(), ImageFormat.NV21)
                            .setId(mPendingFrameId++)
                            .setTimestampMillis(SystemClock.elapsedRealtime())
                            .setRotation(mRotation / 90)
                            .build();
                }
                try {
                    mDetector.receiveFrame(frame);
                } catch (Exception e) {
                    SIDLog.e(TAG, "Frame processing failed: " + e);
                } finally {
                    Camera camera = mCamera;
                    if (camera != null) {
                        camera.addCallbackBuffer(data);
                    }
                }
            }
        }
    }
}
