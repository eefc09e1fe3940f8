/*
 * Mutable holder for one camera's lens and preview settings, with a getter and setter per field
 * and no other logic; PackageInfoService reads front and back instances from the singleton and
 * hands them to VideoCaps.
 */
package com.melvadex.libsmileid.core;

import java.util.List;

class LensCharacteristics {

    private float focalLength;
    private String flashMode;
    private float horizontalViewAngle;
    private float verticalViewAngle;
    private int jpegQuality;
    private int jpegThumbnailQuality;
    private int maxZoom;
    /**
     * Each element is an int array exactly as the caller supplied it; the list is stored and
     * returned by reference, so changes made through getFpsRange or through the caller's own list
     * show up here.
     */
    private List<int[]> fpsRange;
    /**
     * minFPS and maxFPS are set separately and are never derived from or checked against fpsRange.
     */
    private int minFPS;
    private int maxFPS;
    private int maxPreviewWidth;
    private int maxPreviewHeight;
    private String whiteBalance;

    /**
     * Leaves every numeric field at 0 and every reference field null until the setters fill them.
     */
    LensCharacteristics() {
    }

    /**
     * Stores each argument as given, with no range or null checks. Several neighbouring parameters
     * share a type, such as the two view angles or the preview width and height, so swapping them
     * compiles silently.
     */
    LensCharacteristics(float focalLength,
                        String flashMode,
                        float horizontalViewAngle,
                        float verticalViewAngle,
                        int jpegQuality,
                        int jpegThumbnailQuality,
                        int maxZoom,
                        List<int[]> fpsRange,
                        int minFPS,
                        int maxFPS,
                        int maxPreviewWidth,
                        int maxPreviewHeight,
                        String whiteBalance) {
        this.focalLength = focalLength;
        this.flashMode = flashMode;
        this.horizontalViewAngle = horizontalViewAngle;
        this.verticalViewAngle = verticalViewAngle;
        this.jpegQuality = jpegQuality;
        this.jpegThumbnailQuality = jpegThumbnailQuality;
        this.maxZoom = maxZoom;
        this.fpsRange = fpsRange;
        this.minFPS = minFPS;
        this.maxFPS = maxFPS;
        this.maxPreviewWidth = maxPreviewWidth;
        this.maxPreviewHeight = maxPreviewHeight;
        this.whiteBalance = whiteBalance;
    }

    float getFocalLength() {
        return focalLength;
    }

    /**
     * Every setter, like the constructor, accepts any value, including negatives or null.
     */
    void setFocalLength(float focalLength) {
        this.focalLength = focalLength;
    }

    String getFlashMode() {
        return flashMode;
    }

    void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    float getHorizontalViewAngle() {
        return horizontalViewAngle;
    }

    void setHorizontalViewAngle(float horizontalViewAngle) {
        this.horizontalViewAngle = horizontalViewAngle;
    }

    float getVerticalViewAngle() {
        return verticalViewAngle;
    }

    void setVerticalViewAngle(float verticalViewAngle) {
        this.verticalViewAngle = verticalViewAngle;
    }

    int getJpegQuality() {
        return jpegQuality;
    }

    void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    int getJpegThumbnailQuality() {
        return jpegThumbnailQuality;
    }

    void setJpegThumbnailQuality(int jpegThumbnailQuality) {
        this.jpegThumbnailQuality = jpegThumbnailQuality;
    }

    int getMaxZoom() {
        return maxZoom;
    }

    void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    List<int[]> getFpsRange() {
        return fpsRange;
    }

    void setFpsRange(List<int[]> fpsRange) {
        this.fpsRange = fpsRange;
    }

    int getMinFPS() {
        return minFPS;
    }

    void setMinFPS(int minFPS) {
        this.minFPS = minFPS;
    }

    int getMaxFPS() {
        return maxFPS;
    }

    void setMaxFPS(int maxFPS) {
        this.maxFPS = maxFPS;
    }

    int getMaxPreviewWidth() {
        return maxPreviewWidth;
    }

    void setMaxPreviewWidth(int maxPreviewWidth) {
        this.maxPreviewWidth = maxPreviewWidth;
    }

    int getMaxPreviewHeight() {
        return maxPreviewHeight;
    }

    void setMaxPreviewHeight(int maxPreviewHeight) {
        this.maxPreviewHeight = maxPreviewHeight;
    }

    String getWhiteBalance() {
        return whiteBalance;
    }

    void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }
}
