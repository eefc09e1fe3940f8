/*
 * Plain container for one capture's metadata: camera caps for both sides, reference ID, version
 * and security info, per-frame info and the capture config. PackageInfoService fills it and writes
 * it with Gson, which reads fields reflectively. So the field names shape the JSON, and a field
 * without a getter, such as frameInfoCroppedID, is still written.
 */
package com.melvadex.libsmileid.core;

import java.util.ArrayList;

@SuppressWarnings("unused")
class MetaData {

    /**
     * The back caps are built from the path of the last named captured image; the front caps use
     * the first captured image.
     */
    private VideoCaps videoCapsBackCam;
    private VideoCaps videoCapsFrontCam;
    private String referenceId;
    private APIVersion apiVersion;
    private SecurityCaps securityCaps;

    /**
     * Frames whose file name matched none of the three dedicated slots below, kept in
     * captured-image order.
     */
    private ArrayList<FullFrameInfo> frameInfo;
    private FullFrameInfo frameInfoPreviewFull;
    private FullFrameInfo frameInfoIDCard;
    private FullFrameInfo frameInfoCroppedID;

    private CaptureConfig captureConfig;
    /**
     * True when the selfie capture response code was 1; Gson writes it under the field name, not
     * the setter name.
     */
    private boolean isMaxFrameTimeout;

    FullFrameInfo getFrameInfoIDCard() {
        return frameInfoIDCard;
    }

    void setFrameInfoIDCard(FullFrameInfo frameInfoIDCard) {
        this.frameInfoIDCard = frameInfoIDCard;
    }

    void setFrameInfoCroppedID(FullFrameInfo frameInfoCroppedID) {
        this.frameInfoCroppedID = frameInfoCroppedID;
    }

    boolean isMaxFrameTimeout() {
        return isMaxFrameTimeout;
    }

    void setMaxFrameTimeout(boolean maxFrameTimeout) {
        isMaxFrameTimeout = maxFrameTimeout;
    }

    VideoCaps getVideoCapsFrontCam() {
        return videoCapsFrontCam;
    }

    void setVideoCapsFrontCam(VideoCaps videoCapsFrontCam) {
        this.videoCapsFrontCam = videoCapsFrontCam;
    }

    /**
     * Writes the same field as setVideoCapsFrontCam.
     */
    void VideoCaps(VideoCaps videoCapsFrontCam) {
        this.videoCapsFrontCam = videoCapsFrontCam;
    }

    VideoCaps getVideoCapsBackCam() {
        return videoCapsBackCam;
    }

    void setVideoCapsBackCam(VideoCaps videoCapsBackCam) {
        this.videoCapsBackCam = videoCapsBackCam;
    }

    String getReferenceId() {
        return referenceId;
    }

    void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    APIVersion getApiVersion() {
        return apiVersion;
    }

    void setApiVersion(APIVersion apiVersion) {
        this.apiVersion = apiVersion;
    }

    SecurityCaps getSecurityCaps() {
        return securityCaps;
    }

    void setSecurityCaps(SecurityCaps securityCaps) {
        this.securityCaps = securityCaps;
    }

    ArrayList<FullFrameInfo> getFrameInfo() {
        return frameInfo;
    }

    void setFrameInfo(ArrayList<FullFrameInfo> frameInfo) {
        this.frameInfo = frameInfo;
    }

    FullFrameInfo getFrameInfoPreviewFull() {
        return frameInfoPreviewFull;
    }

    void setFrameInfoPreviewFull(FullFrameInfo frameInfoPreviewFull) {
        this.frameInfoPreviewFull = frameInfoPreviewFull;
    }

    CaptureConfig getCaptureConfig() {
        return captureConfig;
    }

    void setCaptureConfig(CaptureConfig captureConfig) {
        this.captureConfig = captureConfig;
    }

}
