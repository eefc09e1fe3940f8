/*
 * Runs back-camera capture of an ID card on a SurfaceView that the caller supplies, and reports
 * the cropped image through IDCaptureCompleteListener. The constructor registers the surface
 * callback and the touch listener. surfaceCreated then opens the camera, chooses preview and
 * picture sizes and starts the preview. A tap becomes a focus area and a redraw of the inner
 * DrawingView, whose onDraw checks whether the tap lies inside the card frame; if it does, onDraw
 * starts autofocus, and autofocus success takes the picture. The JPEG callback crops the image,
 * may extract a face, stores the result in SmileIDSingleton and restarts the preview, while
 * haveTouch, isClickedInside and counter are shared between this class and DrawingView.
 */
package com.melvadex.libsmileid.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.melvadex.libsmileid.R;
import com.melvadex.libsmileid.core.concurrent.ExecutorSupplier;
import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.utils.AppData;
import com.melvadex.libsmileid.utils.SIDError;
import com.melvadex.libsmileid.utils.SIDLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CaptureIDCard implements SurfaceHolder.Callback {

    private static final String TAG = "CaptureIDCard";
    /**
     * Camera focus areas use a grid from -1000 to 1000. GRID_ONE_SIDE is both the half span and
     * the offset, and GRID_TWO_SIDES is the full span that touchFocus scales by.
     */
    private static final int GRID_ONE_SIDE = 1000;
    private static final int GRID_TWO_SIDES = 2000;
    private static final int SCREEN_HALF = 2;
    /**
     * onDraw divides the half canvas height by this to get the half height of the card frame, so
     * the frame covers about 83% of the canvas height.
     */
    private static final float ID_RECT_AREA = 1.2f;
    /**
     * The touch circle radius is the canvas width divided by this in integer division, so a
     * 1080-pixel canvas gives 54.
     */
    private static final int CIRCLE_RADIUS = 20;

    /**
     * Stroke width as a fraction of the canvas width; a 1080-pixel canvas gives 5.4.
     */
    private static final float CIRCLE_BORDER_WIDTH = 0.005F;

    /**
     * Largest gap allowed between a preview size's width-to-height ratio and the target ratio in
     * getOptimalPreviewSize.
     */
    private static final double ASPECT_TOLERANCE_VALUE = 0.1;

    /**
     * Delay in milliseconds after each draw before idCardMsgRunnable clears the touch marker.
     */
    private static final int HANDLER_ID_CARD_DELAY = 2000;

    private String mTag = "";
    private Camera mCamera;
    /**
     * width and height start as the VideoCaps maxima. computeOptimalResultion replaces them when
     * the camera supports ID capture, and the result then sets the lower bound for the picture
     * size and the face extraction size.
     */
    private int width = 0, height = 0, rotation = 0;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private Camera.PictureCallback jpegCallback;
    private Camera.ShutterCallback shutterCallback;
    private Context mContext;
    private String mReferenceId;
    private SmileIDSingleton smileIDSingleton;
    private CameraUtils cameraUtils;
    /**
     * Set through DrawingView.setHaveTouch. While it is true, onDraw runs the in-frame check and
     * draws the marker.
     */
    private boolean haveTouch;
    /**
     * captureImage checks this flag, so only a tap found inside the card frame leads to a picture.
     */
    private boolean isClickedInside = false;
    private TextView txtIDCardMessage;
    private Handler toastHandler, idCardMsgHandler;
    private Runnable idCardMsgRunnable;
    private Camera.Parameters param;
    private DrawingView mDrawingView;
    /**
     * Turns true once a tap has been drawn, so the delayed prompt in showPromptMessages stops
     * overwriting the message.
     */
    private boolean onTouchOnScreenBeforeTapMessage = false;
    private CaptureConfig captureConfig;
    private AppData mAppData;
    /**
     * Counts failed autofocus attempts; each in-frame tap resets it to 0.
     */
    private int counter = 0;
    // By default don't extract the prominent face from the ID, but only if it's requested - make it false here.
    private boolean mExtractProminentFaceFromID = false;

    /**
     * While this is null, completion and error reports are dropped.
     */
    private IDCaptureCompleteListener onCompleteListener = null;

    /**
     * Order matters here: the reference id must exist before deleteIDCardImage runs. The surface
     * callback is registered so that surfaceCreated can open the camera once the surface exists.
     * Any exception is passed to onError with code 14.
     */
    public CaptureIDCard(Context context, String tagID, SurfaceView surfaceView) {
        try {
            mTag = tagID;
            mContext = context;
            mAppData = AppData.getInstance(mContext);
            mReferenceId = mAppData.createReferenceId(mTag);

            // Removes any image left by an earlier capture under the same reference id. An
            // IOException is only printed, so setup carries on.
            deleteIDCardImage();

            this.surfaceView = surfaceView;
            txtIDCardMessage = new TextView(context);
            smileIDSingleton = SmileIDSingleton.getInstance();
            cameraUtils = new CameraUtils();
            captureConfig = new CaptureConfig(context);
            toastHandler = new Handler();
            idCardMsgHandler = new Handler();
            // If a tap marker is showing, this hides it, redraws, drops pending posts on its
            // handler and restores the first prompt.
            idCardMsgRunnable = new Runnable() {
                @Override
                public void run() {
                    if (haveTouch) {
                        mDrawingView.setHaveTouch(false, new Rect());
                        mDrawingView.invalidate();
                        idCardMsgHandler.removeCallbacksAndMessages(null);
                        txtIDCardMessage.setText(captureConfig.getIdCardMessage1());
                    }
                }
            };
            // The same rotation is used for the preview display orientation and for the JPEG
            // rotation.
            rotation = new CameraUtils().getScreenRotation(mContext);
            mDrawingView = new DrawingView(context);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            VideoCaps videoCaps = new VideoCaps();
            width = videoCaps.maxHorizontalResolution(mContext);
            height = videoCaps.maxVerticalResolution(mContext);
            showPromptMessages();
            setUpSurfaceViewTouchEvent();
            // set up the JPEG callback on a background thread
            ExecutorSupplier
                    .getInstance()
                    .backgroundTask()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            setUpJPEGCallback();
                        }
                    });
        } catch (Exception e) {
            SIDLog.e(TAG, "CaptureIDCard : CaptureIDCard() : An error occurred. " + e.getMessage());
            SIDException e1 = new SIDException(SIDError.getErrorMessage(context, 14));
            e1.setErrorCode(14);
            e1.setFailedTag(tagID);
            onError(e1);
        }
    }

    public void extractProminentFaceFromID(boolean shouldExtract) {
        mExtractProminentFaceFromID = shouldExtract;
    }

    private void deleteIDCardImage() {
        try {
            new SIFileManager().deleteIDCardImage(mReferenceId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the device reports both a camera and camera autofocus. onDraw uses this to
     * choose between autofocus followed by capture and capture right away.
     */
    private boolean hasAutoFocus(Context context) {
        PackageManager manager = context.getPackageManager();
        return manager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && manager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    /**
     * Success takes the picture. On failure, the focus mode is reset and autofocus is tried again
     * while counter is 0 or 1. The third failure, with counter at 2, only logs a tap-again hint,
     * so one tap gives at most three autofocus attempts, and none is pending afterwards until the
     * next in-frame tap.
     */
    private Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            try {
                if (b) {
                    captureImage();
                } else {
                    if (counter != 2) {
                        // set Cameras parameters
                        setFocusMode();
                        mCamera.autoFocus(myAutoFocusCallback);
                    } else if (counter == 2) {
                        SIDLog.i(TAG, mContext.getString(R.string.alert_tap_again));
                    }
                    counter++;
                }
            } catch (Exception e) {
                SIDLog.e(TAG, "CaptureIDCard : onAutoFocus() : An error occurred. " + e.getMessage());
            }
        }
    };

    /**
     * Does nothing unless the last tap was inside the frame. Before shooting, it clears the marker
     * and records in AppData that an ID was taken.
     */
    private void captureImage() {
        if (isClickedInside) {
            mDrawingView.setHaveTouch(false, new Rect());
            mDrawingView.invalidate();
            // takePicture stops the preview; refreshCamera restarts it at the end of the JPEG
            // callback.
            mCamera.takePicture(shutterCallback, null, jpegCallback);
            mAppData.setIsIDPresent(true);
            mAppData.setIdTaken(true);
        }
    }

    public DrawingView getDrawingView() {
        return mDrawingView;
    }

    private void onError(Throwable e) {
        if (onCompleteListener != null) {
            onCompleteListener.onError(e);
        }
    }

    private void onComplete(Bitmap idCardImage, boolean hasExtractedFace) {
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(idCardImage, hasExtractedFace);
        }
    }

    /**
     * Releases the camera so that it can be opened again, and cancels pending prompt and
     * marker-reset posts so none of them run after stop. Exceptions are only logged.
     */
    public void onStop() {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            if (toastHandler != null) {
                toastHandler.removeCallbacksAndMessages(null);
            }

            if (idCardMsgHandler != null) {
                idCardMsgHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            SIDLog.i(TAG, "CaptureIDCard : release() : An error occurred. " + e.getMessage());
        }
    }

    private void setUpJPEGCallback() {
        // Crops the frame, may extract a face, stores the crop in SmileIDSingleton and starts
        // saving. It then decodes the stored bytes back into a Bitmap for the listener and finally
        // restarts the preview.
        jpegCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    ImageUtils imageUtils = new ImageUtils(mContext);
                    // Passed to ImageUtils.cardCrop as the border percentage.
                    int borderPercent = 50;
                    byte[] mData = imageUtils.cardCrop(data, borderPercent);
                    byte[] extractedFace = null;

                    if (mExtractProminentFaceFromID) {
                        // The face comes from the cropped bytes, not the raw frame, using the
                        // current width and height.
                        extractedFace = imageUtils.extractFaceFromId(mContext, mData, width, height);
                        smileIDSingleton.setExtractedFaceFromCard(extractedFace);
                    }

                    smileIDSingleton.setIDCardImageUI(mData);

                    startSaveIDCardImagesIntentService(rotation);
                    // The bitmap is rebuilt from the bytes just stored. If it is null, error 16 is
                    // reported and no completion is sent.
                    Bitmap idCardImage = smileIDSingleton.getIDCardImageUIAsBmp(mContext);
                    if (idCardImage == null) {
                        SIDException e = new SIDException(SIDError.getErrorMessage(mContext, 16));
                        e.setErrorCode(16);
                        e.setFailedTag(mTag);
                        onError(e);
                        return;
                    }
                    onComplete(idCardImage, extractedFace != null);
                } catch (Exception e) {
                    SIDLog.e(TAG, "CaptureIDCard : jpegCallback() : An error occurred. " + e.getMessage());
                    SIDException e1 = new SIDException(SIDError.getErrorMessage(mContext, 16));
                    e1.setErrorCode(16);
                    e1.setFailedTag(mTag);
                    onError(e1);
                }
                // Runs after both success and failure, so the preview comes back for another
                // attempt.
                refreshCamera();
            }
        };
    }

    private void setUpSurfaceViewTouchEvent() {
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float x = event.getX(), y = event.getY();
                    float touchMajor = event.getTouchMajor(), touchMinor = event.getTouchMinor();

                    // Builds a box around the tap from the size of the touch ellipse. Example: x
                    // 500, y 800, major 40 and minor 20 give (480, 790, 520, 810).
                    Rect touchRect = new Rect((int) (x - touchMajor / 2), (int) (y - touchMinor / 2),
                            (int) (x + touchMajor / 2), (int) (y + touchMinor / 2));
                    touchFocus(touchRect);
                }
                // Returning true consumes the gesture, so the listener keeps receiving its later
                // events.
                return true;
            }
        });
    }

    private void refreshCamera() {
        // Resets the prompt. It skips the restart when the holder has no surface.
        txtIDCardMessage.setText(captureConfig.getIdCardMessage1());
        if (surfaceHolder.getSurface() == null) {
            return;
        }

        try {
            // Any failure here is ignored so that the restart below still runs.
            mCamera.stopPreview();
        } catch (Exception ignored) {
        }

        try {
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            SIDLog.e(TAG, "CaptureCameraID : refreshCamera() : An error occurred.  " + e.getMessage());
        }
    }

    private void touchFocus(Rect rect) {
        try {
            // Convert touch coordinates into camera's coordinate system
            int left = (rect.left * GRID_TWO_SIDES / mDrawingView.getWidth()) - GRID_ONE_SIDE;
            int top = (rect.top * GRID_TWO_SIDES / mDrawingView.getHeight()) - GRID_ONE_SIDE;
            int right = (rect.right * GRID_TWO_SIDES / mDrawingView.getWidth()) - GRID_ONE_SIDE;
            int bottom = (rect.bottom * GRID_TWO_SIDES / mDrawingView.getHeight()) - GRID_ONE_SIDE;

            Rect touchFocusRect = new Rect(left, top, right, bottom);

            List<Camera.Area> focusList = new ArrayList<>();
            // 1000 is the top of the Camera.Area weight range.
            Camera.Area focusArea = new Camera.Area(touchFocusRect, GRID_ONE_SIDE);
            focusList.add(focusArea);

            Camera.Parameters mParameters = mCamera.getParameters();
            // Focus areas are set only when the camera supports at least one; the parameters are
            // written back either way.
            if (mParameters.getMaxNumFocusAreas() > 0) {
                mParameters.setFocusAreas(focusList);
            }
            mCamera.setParameters(mParameters);
            // Marking the tap and invalidating triggers DrawingView.onDraw, which decides whether
            // to capture.
            mDrawingView.setHaveTouch(true, rect);
            mDrawingView.invalidate();
        } catch (Exception e) {
            // A failure is reported as code 9, and the camera falls back to the preferred focus
            // mode from setFocusMode.
            SIDException e1 = new SIDException(SIDError.getErrorMessage(mContext, 9));
            e1.setErrorCode(9);
            e1.setFailedTag(mTag);
            onError(e1);
            e.printStackTrace();
            SIDLog.e(TAG, "CaptureIDCard : touchFocus() : An error occurred : " + e.getMessage());
            setFocusMode();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If opening fails, code 11 is reported and the method returns, leaving mCamera null
            // and no preview running.
            mCamera = Camera.open(cameraUtils.getIdForRequestedCamera(Camera.CameraInfo.CAMERA_FACING_BACK));
        } catch (RuntimeException e) {
            SIDException e1 = new SIDException(SIDError.getErrorMessage(mContext, 11));
            e1.setErrorCode(11);
            onError(e1);
            SIDLog.e(TAG, e.getMessage());
            e.printStackTrace();
            return;
        }

        // param is kept in a field so that setFocusMode can reuse it later.
        param = mCamera.getParameters();
        setLensCharacteristicsBack(param, width, height);
        // The preview size is chosen from the VideoCaps width and height. computeOptimalResultion
        // may then replace those values, and getBestPictureSize uses the replaced ones.
        getPreviewSizesList();
        Camera.Size previewSize = getOptimalPreviewSize(param.getSupportedPreviewSizes(), width, height);
        if (previewSize != null) {
            param.setPreviewSize(previewSize.width, previewSize.height);
        }
        computeOptimalResultion();
        getBestPictureSize();
        param.setRotation(rotation);
        mCamera.setParameters(param);

        try {
            mCamera.setDisplayOrientation(rotation);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception ex) {
            SIDLog.e(TAG, ex.getMessage());
            SIDException e1 = new SIDException(SIDError.getErrorMessage(mContext, 11));
            e1.setErrorCode(11);
            e1.setFailedTag(mTag);
            ex.printStackTrace();
            onError(e1);
        }
    }

    /**
     * Overrides width and height only when CameraSupportedResolution reports ID capture support;
     * otherwise the VideoCaps values stay.
     */
    private void computeOptimalResultion() {
        CameraSupportedResolution resolution = new CameraSupportedResolution(mCamera);
        if (resolution.supportsIDCapture()) {
            CameraSupportedResolution.Resolution optimal = resolution.getOptimalResolution();
            height = optimal.getHeight();
            width = optimal.getWidth();
        }
    }

    /**
     * Returns early until surfaceCreated has stored param. The order of preference is macro, then
     * continuous video, then continuous picture, and otherwise auto. Nothing is set if the device
     * lacks autofocus or lists no modes.
     */
    private void setFocusMode() {
        if (mContext == null || param == null) {
            return;
        }

        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            List<String> focusModes = param.getSupportedFocusModes();

            if (focusModes != null) {
                if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                    mCamera.setParameters(param);
                } else if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    mCamera.setParameters(param);
                } else if (focusModes
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    // set Cameras parameters
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    mCamera.setParameters(param);
                } else {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    mCamera.setParameters(param);
                }
            }
        }
    }

    /**
     * Picks the size whose height is closest to h among sizes whose ratio is within 0.1 of w/h.
     * Example: for 1920x1080 (ratio 1.78), 640x480 (1.33) is skipped and 1920x1080 beats 1280x720.
     * Returns null only when sizes is null.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        Camera.Size optimalSize = null;
        double ASPECT_TOLERANCE = ASPECT_TOLERANCE_VALUE;
        double aspectRatio = ((double) w) / h;
        if (sizes == null)
            return null;

        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size currentSize : sizes) {
            double swipedRatio = ((double) currentSize.width) / currentSize.height;
            if (Math.abs(swipedRatio - aspectRatio) > ASPECT_TOLERANCE)
                continue;

            if (Math.abs(currentSize.height - targetHeight) < minDiff) {
                optimalSize = currentSize;
                minDiff = Math.abs(currentSize.height - targetHeight);
            }
        }

        // If no size matched the ratio, it falls back to the closest height alone.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    private void getPreviewSizesList() {
        List<Camera.Size> localPreviewSizeList;
        localPreviewSizeList = param.getSupportedPreviewSizes();

        // The comparator compares rhs to lhs, so the list is sorted in place by width, largest
        // first. A copy of it is stored in SmileIDSingleton.
        Collections.sort(localPreviewSizeList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                Integer width = lhs.width;
                return Integer.valueOf(rhs.width).compareTo(width);
            }
        });

        ArrayList<Camera.Size> newPreviewSizeList;
        newPreviewSizeList = new ArrayList<>(localPreviewSizeList);

        smileIDSingleton.setPreviewSizeListBack(newPreviewSizeList);
    }

    /**
     * Sorts by width, smallest first, and takes the first size that is at least width by height
     * and not square. Example: for a 1920x1080 target among 1280x720, 1920x1080 and 4000x3000, it
     * takes 1920x1080. If no size qualifies, the camera's current picture size is kept.
     */
    private void getBestPictureSize() {
        List<Camera.Size> localPictureSizeList = param.getSupportedPictureSizes();

        Collections.sort(localPictureSizeList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return Integer.valueOf(lhs.width).compareTo(rhs.width);
            }
        });

        for (int i = 0; i < localPictureSizeList.size(); i++) {
            Camera.Size current = localPictureSizeList.get(i);

            if (current.width >= width && current.height >= height && current.height != current.width) {
                param.setPictureSize(current.width, current.height);
                break;
            }
        }
    }

    private void showPromptMessages() {
        // Resets the tap state and shows the first prompt.
        isClickedInside = false;
        onTouchOnScreenBeforeTapMessage = false;
        txtIDCardMessage.setText(captureConfig.getIdCardMessage1());
        toastHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!onTouchOnScreenBeforeTapMessage)
                    txtIDCardMessage.setText(captureConfig.getIdCardMessage1());
            }
        }, captureConfig.getIDCardDelay() * 1000);
    }

    private void setLensCharacteristicsBack(Camera.Parameters parameters, int width, int height) {
        CameraUtils utils = new CameraUtils();
        // Runs before computeOptimalResultion, so it uses the initial VideoCaps width and height.
        SmileIDSingleton.getInstance().setLensCharacteristicsBack(utils.setLensCharacteristics(parameters, width,
                height));
    }

    private void startSaveIDCardImagesIntentService(int rotation) {
        Intent SaveIdCardImagesIntent = new Intent();

        SaveIdCardImagesIntent.putExtra("keyReferenceID", mReferenceId);
        SaveIdCardImagesIntent.putExtra("keyRotation", rotation);

        new SaveIDCardImagesService(mContext).start();
    }

    public void setOnCompleteListener(IDCaptureCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * Left empty: the camera is set up once in surfaceCreated, and size changes do not reconfigure
     * it.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    /**
     * Left empty: the camera is released in onStop, so the caller has to call that.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    public interface IDCaptureCompleteListener {
        void onComplete(Bitmap idBitmap, boolean hasExtractedFace);

        void onError(Throwable e);
    }

    /**
     * Overlay view from getDrawingView. onDraw runs only once the caller places this view in a
     * layout, and it shares haveTouch, isClickedInside and counter with the outer class.
     */
    public class DrawingView extends View {
        boolean haveFace;
        Paint drawingPaint;
        Rect touchArea;


        public DrawingView(Context context) {
            super(context);
            haveFace = false;
            drawingPaint = new Paint();
            drawingPaint.setColor(Color.GREEN);
            drawingPaint.setStyle(Paint.Style.STROKE);
            // Resets the outer haveTouch; this view has no such field of its own.
            haveTouch = false;
        }

        public void setHaveTouch(boolean val, Rect rect) {
            haveTouch = val;
            touchArea = rect;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            try {
                if (haveTouch) {
                    int CANVAS_SIZE = canvas.getWidth();
                    // The integer division happens before the cast, so odd sizes round down.
                    double idHorizontalPadding = (double) (canvas.getWidth() / 2);
                    float screenCenterY = (float) (double) (canvas.getHeight() / SCREEN_HALF);

                    float idVerticalPadding = screenCenterY / ID_RECT_AREA;

                    float idTopY = screenCenterY - idVerticalPadding;
                    float idBottomY = screenCenterY + idVerticalPadding;

                    // Top minus bottom is negative, which is why Math.abs is applied below. Each
                    // half width of the frame is 0.8 of its full height.
                    float idRectHeight = idTopY - idBottomY;

                    double idRightX = idHorizontalPadding + (Math.abs(idRectHeight) * 0.8);
                    double idLeftX = idHorizontalPadding - (Math.abs(idRectHeight) * 0.8);

                    // Example: on a 1080x1920 canvas, the frame is top 160, bottom 1760, left -740
                    // and right 1820, so a tap passes as long as it lies between those rows.
                    if (touchArea.left >= idLeftX && touchArea.right < idRightX
                            && touchArea.top > idTopY && touchArea.bottom < idBottomY) {
                        isClickedInside = true;
                        txtIDCardMessage.setText(captureConfig.getIdCardMessage1());
                        counter = 0;
                        boolean isAutoFocus = hasAutoFocus(getContext());
                        if (isAutoFocus) {
                            mCamera.autoFocus(myAutoFocusCallback);
                        } else {
                            captureImage();
                        }
                    } else {
                        isClickedInside = false;
                        txtIDCardMessage.setText(captureConfig.getIdCardMessage2());
                    }
                    onTouchOnScreenBeforeTapMessage = true;

                    drawingPaint.setColor(Color.WHITE);
                    drawingPaint.setStrokeWidth(CANVAS_SIZE * CIRCLE_BORDER_WIDTH);

                    // The circle is centred on the top-left corner of the touch rectangle, not on
                    // the tap point.
                    canvas.drawCircle((float) touchArea.left, (float) touchArea.top, CANVAS_SIZE / CIRCLE_RADIUS, drawingPaint);
                } else {
                    drawingPaint.setColor(Color.TRANSPARENT);
                    canvas.drawCircle(0f, 0f, 0f, drawingPaint);
                }
                // A marker reset is queued 2000 ms after every draw, whether or not a tap is
                // marked.
                idCardMsgHandler.postDelayed(idCardMsgRunnable, HANDLER_ID_CARD_DELAY);
            } catch (Exception e) {
                // Any drawing or capture failure is reported as code 18.
                SIDException e1 = new SIDException(SIDError.getErrorMessage(mContext, 18));
                e1.setErrorCode(18);
                e1.setFailedTag(CaptureIDCard.this.mTag);
                onError(e1);
            }
        }
    }
}
