/*
 * Collects a snapshot of device camera, display and storage capabilities when constructed: device
 * model, whether a front camera exists, display pixel size, top preview frame rate for the chosen
 * camera, colour depth read from an image file, free storage bytes and a fixed image format. Below
 * Lollipop, camera queries go through the legacy Camera API via CameraUtils. From Lollipop up,
 * they read CameraManager characteristics, found by scanning camera ids for the first matching
 * lens facing. Errors in the characteristics and image-file probes are logged and leave defaults
 * such as false, 0 or null. The no-argument constructor leaves every field at its default, to be
 * filled through the setters.
 */
package com.melvadex.libsmileid.core;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Range;
import android.view.WindowManager;

import com.melvadex.libsmileid.utils.SIDLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

class VideoCaps {
    /**
     * The legacy Camera API reports preview frame-rate ranges scaled by 1000, so dividing by this
     * value gives frames per second.
     */
    final static int FPS_VALUE = 1000;
    private final static String TAG = "VideoCaps";

    private boolean selfieCameraExists = false;
    private ArrayList<Camera.Size> previewSizeList;
    private String cameraModel;
    private String availableImageFormat;
    private LensCharacteristics lensCharacteristics;
    private int devicePortraitHorizontalResolution = 0;
    private int devicePortraitVerticalResolution = 0;
    private int colorDepth = 0;
    private float maxFPS = 0;
    /**
     * Filled with the free bytes of the app's internal files directory, not with heap memory.
     */
    private long maxImageMemory = 0;

    VideoCaps() {
    }

    /**
     * Probes run in order and each result is stored through its setter, except setMaxFPS, which
     * writes maxFPS itself. fileName is the image whose colour depth is measured, and
     * isFrontCamera picks which camera's frame rate is read.
     */
    VideoCaps(Context context, String fileName, LensCharacteristics characteristics, boolean isFrontCamera, ArrayList<Camera.Size> previewSizeList) {
        this.setCameraModel(android.os.Build.MODEL);
        this.setSelfieCameraExists(isSelfieCameraExists(context));
        this.setDevicePortraitHorizontalResolution(maxHorizontalResolution(context));
        this.setDevicePortraitVerticalResolution(maxVerticalResolution(context));
        this.setMaxFPS(context, isFrontCamera);
        this.setColorDepth(getColorDepth(fileName));
        this.setMaxImageMemory(numBytesAvailable(context));
        // Code 4 maps to ".jpg" in availableImageFormats, so this field is always ".jpg" after
        // this constructor.
        this.setAvailableImageFormat(availableImageFormats(4));
        this.setLensCharacteristics(characteristics);
        this.setPreviewSizeList(previewSizeList);
    }

    ArrayList<Camera.Size> getPreviewSizeList() {
        return previewSizeList;
    }

    void setPreviewSizeList(ArrayList<Camera.Size> previewSizeList) {
        this.previewSizeList = previewSizeList;
    }

    String getCameraModel() {
        return cameraModel;
    }

    void setCameraModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    String getAvailableImageFormat() {
        return availableImageFormat;
    }

    void setAvailableImageFormat(String availableImageFormat) {
        this.availableImageFormat = availableImageFormat;
    }

    LensCharacteristics getLensCharacteristics() {
        return lensCharacteristics;
    }

    void setLensCharacteristics(LensCharacteristics lensCharacteristics) {
        this.lensCharacteristics = lensCharacteristics;
    }

    int getDevicePortraitVerticalResolution() {
        return devicePortraitVerticalResolution;
    }

    void setDevicePortraitVerticalResolution(int devicePortraitVerticalResolution) {
        this.devicePortraitVerticalResolution = devicePortraitVerticalResolution;
    }

    boolean isSelfieCameraExists() {
        return selfieCameraExists;
    }

    void setSelfieCameraExists(boolean selfieCameraExists) {
        this.selfieCameraExists = selfieCameraExists;
    }

    int getDevicePortraitHorizontalResolution() {
        return devicePortraitHorizontalResolution;
    }

    void setDevicePortraitHorizontalResolution(int devicePortraitHorizontalResolution) {
        this.devicePortraitHorizontalResolution = devicePortraitHorizontalResolution;
    }

    int getColorDepth() {
        return colorDepth;
    }

    void setColorDepth(int colorDepth) {
        this.colorDepth = colorDepth;
    }

    float getMaxFPS() {
        return maxFPS;
    }

    long getMaxImageMemory() {
        return maxImageMemory;
    }

    void setMaxImageMemory(long maxImageMemory) {
        this.maxImageMemory = maxImageMemory;
    }

    /**
     * Uses the legacy Camera API on every API level, unlike isSelfieCameraExists.
     */
    boolean deviceHasCamera() {
        return isBackCameraExists() || isFrontCameraExists();
    }

    private boolean isFrontCameraExists() {
        CameraUtils cameraUtils = new CameraUtils();
        return cameraUtils.getIdForRequestedCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) != CameraUtils.INVALID_CAMERA_ID;
    }

    /**
     * Below Lollipop it asks CameraUtils for a front-facing legacy camera id; otherwise it asks
     * CameraManager.
     */
    boolean isSelfieCameraExists(Context context) {

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            CameraUtils cameraUtils = new CameraUtils();
            return cameraUtils.getIdForRequestedCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) != CameraUtils.INVALID_CAMERA_ID;

        } else {

            try {
                CameraCharacteristics cs = getCameraCharacteristicsFront(context);
                Integer facing = cs.get(CameraCharacteristics.LENS_FACING);
                // Facing is checked again because getCameraCharacteristicsFront returns the last
                // camera scanned when none faces front, or null. A null characteristics object or
                // null facing throws here, which the catch turns into false.
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return true;
                }

            } catch (Exception e) {
                SIDLog.e(TAG, "VideoCaps" + " : isSelfieCameraExists() : An error occurred.  " + e.getMessage());
            }

            return false;
        }
    }

    boolean isBackCameraExists() {
        CameraUtils cameraUtils = new CameraUtils();
        return cameraUtils.getIdForRequestedCamera(Camera.CameraInfo.CAMERA_FACING_BACK) != CameraUtils.INVALID_CAMERA_ID;
    }

    /**
     * Width and height come from the default display's metrics, so they are reported in the
     * display's current orientation.
     */
    int maxHorizontalResolution(Context context) {
        DisplayMetrics dm = getMetrics(context);

        return dm.widthPixels;
    }

    int maxVerticalResolution(Context context) {
        DisplayMetrics dm = getMetrics(context);

        return dm.heightPixels;
    }

    /**
     * Depth is set only from getBitsPerPixel after check() accepts the input; a rejected input or
     * any exception returns 0. A missing file is logged, and bis2 stays null but is still passed
     * to setInput.
     */
    private int getColorDepth(String fileName) {
        int depth = 0;
        try {

            ImageInfo pi = new ImageInfo();
            BufferedInputStream bis2 = null;
            try {
                bis2 = new BufferedInputStream(new FileInputStream(fileName));

            } catch (FileNotFoundException e) {
                SIDLog.e(TAG, "VideoCaps" + " : getColorDepth() : An error occurred.  " + e.getMessage());
            }
            try {
                pi.setInput(bis2);

                if (pi.check()) {
                    depth = pi.getBitsPerPixel();

                } else {
                    SIDLog.e(TAG, "Not a supported image file format.");
                }
            } finally {
                // bis2 is null when the file could not be opened, so closing is guarded.
                if (bis2 != null) {
                    bis2.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return depth;
    }

    /**
     * Returns the value it stores in maxFPS; when no camera is found or the lookup fails, maxFPS
     * keeps its previous value. The legacy branch briefly opens the camera and releases it after
     * reading parameters.
     */
    private float setMaxFPS(Context context, boolean isFrontCamera) {

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            Camera cameraObj;
            int id;
            CameraUtils cameraUtils = new CameraUtils();

            // If no camera has the requested facing, id is INVALID_CAMERA_ID and the camera is
            // never opened.
            if (isFrontCamera)
                id = cameraUtils.getIdForRequestedCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
            else
                id = cameraUtils.getIdForRequestedCamera(Camera.CameraInfo.CAMERA_FACING_BACK);

            if (id != CameraUtils.INVALID_CAMERA_ID) {
                cameraObj = Camera.open(id);
                List<int[]> fpsRanges = cameraObj.getParameters().getSupportedPreviewFpsRange();
                // the last element in the list has the highest range
                int[] range = fpsRanges.get(fpsRanges.size() - 1);
                // Integer division on the upper bound: a last range of {15000, 30000} gives 30000
                // / 1000 = 30, and any fraction is dropped before widening to float.
                maxFPS = (range[1]) / FPS_VALUE;

                // Releasing frees the camera so other code can open it afterwards.
                cameraObj.release();
            }

        } else {

            try {
                CameraCharacteristics cs = getCameraCharacteristicsFront(context);

                // The front lookup always runs first and is replaced for the back camera, so both
                // scans can happen.
                if (!isFrontCamera)
                    cs = getCameraCharacteristicsBack(context);

                final Range<Integer>[] _streamMap = cs.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                // Camera2 ranges are already in frames per second, so no FPS_VALUE scaling is
                // applied. The last entry's upper bound is taken; for example, [15, 30] at the end
                // gives 30.
                maxFPS = _streamMap[_streamMap.length - 1].getUpper();

            } catch (Exception e) {
                SIDLog.e(TAG, "VideoCaps" + " : setMaxFPS() : An error occurred.  " + e.getMessage());
            }
        }

        return maxFPS;
    }

    /**
     * Free space, in bytes, of the filesystem that holds the app's private files directory.
     */
    private long numBytesAvailable(Context context) {
        return new File(context.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
    }

    /**
     * Fills a new DisplayMetrics from the default display of the window service.
     */
    private DisplayMetrics getMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    // returns the characteristics of the first front facing camera
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private CameraCharacteristics getCameraCharacteristicsFront(Context context) {
        // Holds the last camera inspected, so a failed or unmatched scan returns that camera or
        // null. Callers must check LENS_FACING themselves.
        CameraCharacteristics camCharacteristics = null;
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIdArray = cm.getCameraIdList();
            int len = cameraIdArray.length;

            for (int i = 0; i < len; ++i) {
                camCharacteristics = cm.getCameraCharacteristics(cameraIdArray[i]);
                Integer facing = camCharacteristics.get(CameraCharacteristics.LENS_FACING);

                // A camera whose lens facing is null is skipped.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return camCharacteristics;
                }
            }

        } catch (Exception e) {
            SIDLog.e(TAG, "VideoCaps" + " : getCameraCharacteristicsFront() : An error occurred.  " + e.getMessage());
        }
        return camCharacteristics;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private CameraCharacteristics getCameraCharacteristicsBack(Context context) {
        // Same scan as the front lookup but for LENS_FACING_BACK, with the same fallback to the
        // last inspected camera or null.
        CameraCharacteristics camCharacteristics = null;
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIdArray = cm.getCameraIdList();
            int len = cameraIdArray.length;

            for (int i = 0; i < len; ++i) {
                camCharacteristics = cm.getCameraCharacteristics(cameraIdArray[i]);
                Integer facing = camCharacteristics.get(CameraCharacteristics.LENS_FACING);

                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    return camCharacteristics;
                }
            }

        } catch (Exception e) {
            SIDLog.e(TAG, "VideoCaps" + " : getCameraCharacteristicsFront() : An error occurred.  " + e.getMessage());
        }
        return camCharacteristics;
    }

    // maps an image format code to its file extension, null if unsupported
    private String availableImageFormats(int fmt) {

        String imgFmt = null;

        // Codes 1, 2 and 4 map to ".raw", ".png" and ".jpg"; any other code yields null.
        switch (fmt) {
            case 1:
                imgFmt = ".raw";
                break;

            case 4:
                imgFmt = ".jpg";
                break;

            case 2:
                imgFmt = ".png";
                break;

            default:
                break;
        }

        return imgFmt;
    }
}
