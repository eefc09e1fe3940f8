package com.melvadex.libsmileid.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Class SmileIDSingleton
 * Used for communicating files between core classes/activities that can't be added as extras to Intents
 */
public final class SmileIDSingleton {
    static final String PREVIEW_FRAME_NAME = "SID_Preview_Full.jpg";
    static final String FB_USER_FRAME_NAME = "SID_FBUser.jpg";
    static final String ID_CARD_FRAME_NAME = "SID_IDCard.jpg";
    public static final String EXTRACTED_ID_CARD_FRAME_NAME = "SID_Cropped_ID.jpg";
    public static final String JSON_NAME = "info";
    /**
     * These are static fields, not part of the instance, and they are shared across the whole
     * process.
     */
    public static Bitmap fbBitmap;
    public static byte[] bytesFBUserImage;
    /**
     * These codes reach the save service as keyCaptureSelfieResponseCode. 0 is used for a smile or
     * manual capture, and 1 when the frame timeout forced the capture.
     */
    static final int SELFIE_RESPONSE_CODE_SUCCESS = 0;
    static final int SELFIE_RESPONSE_CODE_MAX_FRAME_TIMEOUT = 1;
    private static SmileIDSingleton instance = null;
    private CapturedImagesManager capturedImagesManager = null;
    private byte[] selfieImageUI = null;
    private byte[] IDCardImageUI = null;
    private byte[] fbUserImage = null;
    private ArrayList<Camera.Size> previewSizeListFront;
    private ArrayList<Camera.Size> previewSizeListBack;
    /**
     * Starts as an empty list, so callers get an empty list rather than null until frames are set.
     */
    private List<FrameData> framesList = new ArrayList<>();
    private FrameData previewFrame;
    private LensCharacteristics lensCharacteristicsFront;
    private LensCharacteristics lensCharacteristicsBack;
    private byte[] extractedFaceFromCard;
    private FrameData extractedFaceFromIdFrameData;

    private SmileIDSingleton() {
    }

    /**
     * The instance is created lazily under the class lock, so concurrent first calls share one
     * instance. It lasts for the process, so values set here persist between captures until they
     * are overwritten.
     */
    public static synchronized SmileIDSingleton getInstance() {
        if (instance == null) {
            instance = new SmileIDSingleton();
        }
        return instance;
    }

    /**
     * Gets captured images manager.
     *
     * @return {@link CapturedImagesManager}
     */
    CapturedImagesManager getCapturedImagesManager() {
        return capturedImagesManager;
    }

    /**
     * Sets captured images manager.
     *
     * @param capturedImagesManager {@link CapturedImagesManager}
     */
    void setCapturedImagesManager(CapturedImagesManager capturedImagesManager) {
        this.capturedImagesManager = capturedImagesManager;
    }

    /**
     * Gets selfie image ui.
     *
     * @return byte[] - bytes of captured selfie jpeg image
     */
    @SuppressWarnings({"unused"})
    public byte[] getSelfieImageUI() {
        return selfieImageUI;
    }

    /**
     * sets the selfie image
     *
     * @param selfieImageUI byte[] to retrieve jpeg image from
     */
    public void setSelfieImageUI(byte[] selfieImageUI) {
        // The given array is stored as is, not copied. SmartSelfieManager puts the scaled selfie
        // bytes here before starting the save service.
        this.selfieImageUI = selfieImageUI;
    }

    @SuppressWarnings({"unused"})
    public Bitmap getSelfieImageUIAsBmp(Context context) {
        if (selfieImageUI != null) {
            CaptureConfig captureConfig = new CaptureConfig(context);
            // Decoding starts getScalingOffset() bytes into the array. The result is null when no
            // selfie was stored, and BitmapFactory also returns null for bytes it cannot decode.
            return BitmapFactory.decodeByteArray(selfieImageUI, captureConfig.getScalingOffset(), selfieImageUI.length - captureConfig.getScalingOffset());
        } else {
            return null;
        }
    }

    /**
     * gets id card image
     *
     * @return byte[] - bytes of captured ID Card jpeg image
     */
    public byte[] getIDCardImageUI() {
        return IDCardImageUI;
    }

    /**
     * sets ID Card Image
     *
     * @param IDCardImageUI byte[] to set ID Card Image
     */
    public void setIDCardImageUI(byte[] IDCardImageUI) {
        this.IDCardImageUI = IDCardImageUI;
    }

    /**
     * gets id card image as a bitmap
     *
     * @return Bitmap - decoded ID Card image, or null if none was captured
     */
    public Bitmap getIDCardImageUIAsBmp(Context context) {
        // Same decoding as the selfie: start at the scaling offset, and return null when no ID
        // card image is stored.
        if (IDCardImageUI != null) {
            CaptureConfig captureConfig = new CaptureConfig(context);
            return BitmapFactory.decodeByteArray(IDCardImageUI, captureConfig.getScalingOffset(), IDCardImageUI.length - captureConfig.getScalingOffset());
        } else {
            return null;
        }
    }

    /**
     * get fb user image
     *
     * @return byte[] - bytes of captured fb user image.
     */
    public byte[] getFBUserImage() {
        return fbUserImage;
    }

    /**
     * sets fb user image
     *
     * @param fbUserImage byte[] to set fb user image
     */
    public void setFBUserImage(byte[] fbUserImage) {
        this.fbUserImage = fbUserImage;
    }

    /**
     * gets preview size list
     *
     * @return ArrayList<android.hardware.Camera.Size> - a list of preview sizes
     */
    ArrayList<Camera.Size> getPreviewSizeListFront() {
        return previewSizeListFront;
    }

    /**
     * sets the preview size list
     *
     * @param previewSizeListFront List of camera sizes
     */
    void setPreviewSizeListFront(ArrayList<Camera.Size> previewSizeListFront) {
        // SmartSelfieManager sets this to every supported preview size, sorted ascending by width.
        // It is null until the first capture reads them.
        this.previewSizeListFront = previewSizeListFront;
    }

    /**
     * gets preview size list
     *
     * @return ArrayList<android.hardware.Camera.Size> - a list of preview sizes
     */
    ArrayList<Camera.Size> getPreviewSizeListBack() {
        return previewSizeListBack;
    }

    /**
     * sets the preview size list
     *
     * @param previewSizeListBack List of camera sizes
     */
    void setPreviewSizeListBack(ArrayList<Camera.Size> previewSizeListBack) {
        this.previewSizeListBack = previewSizeListBack;
    }

    /**
     * gets all captured frames
     *
     * @return List<FrameData> - list with all frames taken
     */
    List<FrameData> getFramesList() {
        return framesList;
    }

    /**
     * sets frames list
     *
     * @param framesList List<FrameData> to set new list
     */
    void setFramesList(List<FrameData> framesList) {
        // Stores the given list itself rather than a copy.
        this.framesList = framesList;
    }

    /**
     * Gets preview frame.
     *
     * @return FrameData with full preview jpeg and metadata
     */
    @SuppressWarnings("WeakerAccess")
    FrameData getPreviewFrame() {
        return previewFrame;
    }

    /**
     * Sets preview frame.
     *
     * @param previewFrame {@link FrameData} with full preview jpeg and metadata
     */
    void setPreviewFrame(FrameData previewFrame) {
        // Stays null until a capture has collected enough frames to be saved.
        this.previewFrame = previewFrame;
    }

    /**
     * Gets lens characteristics front.
     *
     * @return lens characteristics
     */
    LensCharacteristics getLensCharacteristicsFront() {
        return lensCharacteristicsFront;
    }

    /**
     * Sets lens characteristics front.
     *
     * @param lensCharacteristicsFront the lens characteristics front
     */
    void setLensCharacteristicsFront(LensCharacteristics lensCharacteristicsFront) {
        this.lensCharacteristicsFront = lensCharacteristicsFront;
    }

    /**
     * Gets lens characteristics back.
     *
     * @return lens characteristics
     */
    LensCharacteristics getLensCharacteristicsBack() {
        return lensCharacteristicsBack;
    }

    /**
     * Sets lens characteristics back.
     *
     * @param lensCharacteristicsBack the lens characteristics
     */
    void setLensCharacteristicsBack(LensCharacteristics lensCharacteristicsBack) {
        this.lensCharacteristicsBack = lensCharacteristicsBack;
    }

    /**
     * Retrieves face from card image
     *
     * @return byte[] - byte array of jpeg image bytes
     */
    @SuppressWarnings({"unused"})
    public byte[] getExtractedFaceFromCard() {
        return extractedFaceFromCard;
    }

    /**
     * Retrieves face from card image
     *
     * @return FrameData - FrameData of Extracted card
     */
    public FrameData getExtractedFaceFromIdFrameData() {
        return extractedFaceFromIdFrameData;
    }

    /**
     * Sets extracted face from id frame data.
     *
     * @param extractedFaceFromIdImageFrameData the extracted face from id frame data
     */
    @SuppressWarnings({"WeakerAccess"})
    public void setExtractedFaceFromIdFrameData(FrameData extractedFaceFromIdImageFrameData) {
        this.extractedFaceFromIdFrameData = extractedFaceFromIdImageFrameData;
    }

    /**
     * sets face from card byte array
     *
     * @param extractedFaceFromCard byte[] - set face from card.
     */
    @SuppressWarnings("WeakerAccess")
    public void setExtractedFaceFromCard(byte[] extractedFaceFromCard) {
        this.extractedFaceFromCard = extractedFaceFromCard;
    }
}
