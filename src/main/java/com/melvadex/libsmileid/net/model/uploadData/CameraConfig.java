package com.melvadex.libsmileid.net.model.uploadData;

/**
 * Camera settings of an upload. Only the grayscale flag is read; it is sent with the job.
 */
public class CameraConfig {
    public static boolean USE_GRAY_SCALE = false;
}
