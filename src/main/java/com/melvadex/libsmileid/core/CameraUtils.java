/*
 * Helpers around the android.hardware.Camera API: releasing a camera, finding a camera id by
 * facing direction, packing lens parameters into LensCharacteristics, and computing the rotation
 * that keeps captured images and the preview upright for the current display rotation.
 */
package com.melvadex.libsmileid.core;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.melvadex.libsmileid.utils.SIDLog;

import java.util.List;

class CameraUtils {
	private static final String TAG = "CameraUtils";
	static final int INVALID_CAMERA_ID = -1;

	void releaseCamera(Camera camera) {
		if (camera != null) {
			try {
				// Preview is stopped before release; an exception from either call is logged and
				// not rethrown.
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
				SIDLog.e(TAG, "An error occurred. " + e.getMessage());
			}
		}
	}

	int getIdForRequestedCamera(int facing) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// Returns the first camera whose facing matches, or INVALID_CAMERA_ID when none matches or
		// there are no cameras.
		for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == facing) {
				return i;
			}
		}
		return INVALID_CAMERA_ID;

	}

	LensCharacteristics setLensCharacteristics(Camera.Parameters cameraParam, int cameraId, int imageRotation) {
		List<int[]> fps = cameraParam.getSupportedPreviewFpsRange();

		return new LensCharacteristics(cameraParam.getFocalLength(),
						  cameraParam.getFlashMode(),
						  cameraParam.getHorizontalViewAngle(),
						  cameraParam.getVerticalViewAngle(),
						  cameraParam.getJpegQuality(),
						  cameraParam.getJpegThumbnailQuality(),
						  cameraParam.getMaxZoom(),
						  cameraParam.getSupportedPreviewFpsRange(),
						  fps.get(0)[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]/1000,
						  fps.get(fps.size()-1)[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]/1000,
						  cameraId,
						  imageRotation,
						  cameraParam.getWhiteBalance());

	}

	int getRotationForSelfie(Context context, Camera camera, Camera.Parameters cameraParam, int cameraId) {
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int selfiecaptureRotation = 0;
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}


		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info); // gets the image orientation.

		int result;
		int displayOrientation;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera: sensor orientation 270 with display rotation 0 gives result 270 and
			// display orientation (360 - 270) % 360 = 90.
			result = (info.orientation + degrees) % 360;
			displayOrientation = (360 - result) % 360;  // compensate the mirror
		} else {  // back-facing
			// Back camera: orientation 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0; adding
			// 360 keeps the value non-negative.
			result = (info.orientation - degrees + 360) % 360;
			displayOrientation = result;
		}

		camera.setDisplayOrientation(displayOrientation);
		selfiecaptureRotation = result;

		// Changes only the Parameters object, which affects the camera once the caller applies it
		// with setParameters.
		cameraParam.setRotation(selfiecaptureRotation);
		return selfiecaptureRotation;
	}

	int getScreenRotation(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = windowManager.getDefaultDisplay().getOrientation();
		switch (rotation) {
			case 1:
				return 0;
			case 2:
				return 270;
			case 0:
				return 90;
			default:
				return  180;

		}
	}
}
