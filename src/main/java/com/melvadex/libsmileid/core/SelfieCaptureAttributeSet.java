/*
 * Plain holder for selfie-capture display settings: one progress colour while capturing and one
 * once captured, overlay width and height, progress thickness, and whether the view fits its
 * container. Values are only stored and returned here. Each field starts at zero or false until it
 * is set.
 */
package com.melvadex.libsmileid.core;

class SelfieCaptureAttributeSet {

    /**
     * The colour ints are stored exactly as given; none of the setters converts, clamps or
     * validates its value.
     */
    private int capturingProgressColor;
    private int capturedProgressColor;
    private float overlayWidth;
    private float overlayHeight;
    private float progressThickness;
    private boolean fitInContainer;

    public int getCapturingProgressColor() {
        return capturingProgressColor;
    }

    public void setCapturingProgressColor(int capturingProgressColor) {
        this.capturingProgressColor = capturingProgressColor;
    }

    public int getCapturedProgressColor() {
        return capturedProgressColor;
    }

    public void setCapturedProgressColor(int capturedProgressColor) {
        this.capturedProgressColor = capturedProgressColor;
    }

    public float getOverlayWidth() {
        return overlayWidth;
    }

    public void setOverlayWidth(float overlayWidth) {
        this.overlayWidth = overlayWidth;
    }

    public float getOverlayHeight() {
        return overlayHeight;
    }

    public void setOverlayHeight(float overlayHeight) {
        this.overlayHeight = overlayHeight;
    }

    public float getProgressThickness() {
        return progressThickness;
    }

    public void setProgressThickness(float progressThickness) {
        this.progressThickness = progressThickness;
    }

    public boolean isFitInContainer() {
        return fitInContainer;
    }

    public void setFitInContainer(boolean fitInContainer) {
        this.fitInContainer = fitInContainer;
    }

}
