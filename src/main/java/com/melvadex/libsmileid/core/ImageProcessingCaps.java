/*
 * Holds four boolean image-processing switches with plain getters and setters; the no-argument
 * constructor keeps the field defaults, and the four-argument one overwrites all four.
 * ImageUtils.NV21toJPEGCrop reads the rotate-after-crop switch through
 * CaptureConfig.getImageProcessingCaps() to choose between its crop-rotate-re-encode path and a
 * plain crop.
 */
package com.melvadex.libsmileid.core;

class ImageProcessingCaps {

    /**
     * Blur and low-light detection start off and both rotation switches start on; these are the
     * values a caps object built with no arguments reports.
     */
    private boolean detectBlurryImage = false;

    private boolean detectLowLight = false;

    private boolean debug_rotate_after_crop = true;

    private boolean rotate_images = true;

    ImageProcessingCaps() {
    }

    ImageProcessingCaps(boolean detectBlurryImage, boolean detectLowLight, boolean debug_rotate_after_crop,
            boolean rotate_images) {
        this.detectBlurryImage = detectBlurryImage;
        this.detectLowLight = detectLowLight;
        this.debug_rotate_after_crop = debug_rotate_after_crop;
        this.rotate_images = rotate_images;
    }

    boolean isDetectBlurryImage() {
        return detectBlurryImage;
    }

    void setDetectBlurryImage(boolean detectBlurryImage) {
        this.detectBlurryImage = detectBlurryImage;
    }

    boolean isDetectLowLight() {
        return detectLowLight;
    }

    void setDetectLowLight(boolean detectLowLight) {
        this.detectLowLight = detectLowLight;
    }

    boolean isDebug_rotate_after_crop() {
        return debug_rotate_after_crop;
    }

    void setDebug_rotate_after_crop(boolean debug_rotate_after_crop) {
        this.debug_rotate_after_crop = debug_rotate_after_crop;
    }

    boolean isRotate_images() {
        return rotate_images;
    }

    void setRotate_images(boolean rotate_images) {
        this.rotate_images = rotate_images;
    }
}
