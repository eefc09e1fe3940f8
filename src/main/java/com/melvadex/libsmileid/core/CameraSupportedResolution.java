package com.melvadex.libsmileid.core;

import android.hardware.Camera;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Performs the load of the resolution as soon as the object is valid and
 * contains the list of resolutions and utility methods.
 */
public class CameraSupportedResolution {

	/**
	 * List of all the resolutions for a device.
	 */
	private List<Resolution> resolutionList;

	/**
	 * Flag that indicates whether the device supports the idcapture size or not.
	 */
	private boolean supportsIdCapture=false;

	CameraSupportedResolution(final Camera camera) {
		if (camera == null) {
			throw new IllegalArgumentException("Supplied camera object cannot be null");
		}

		populateResolutions(camera);
	}

	private void populateResolutions(final Camera camera) {

		Camera.Parameters cameraParam = camera.getParameters();

		resolutionList = new ArrayList<>();

		final String pictureSizesCommaDel = "picture-size-values";
		// The value is a comma-separated list of "WIDTHxHEIGHT" entries.
		String[] sizes = cameraParam.get(pictureSizesCommaDel).split(",");

		if (sizes.length == 0) {
			return;
		}

		for (String str : sizes) {
			String[] sizesX = str.split("x");
			if (sizesX.length > 0) {
				final int height = Integer.parseInt(sizesX[1]);
				final int width = Integer.parseInt(sizesX[0]);
				// Either side over 800 counts. For example, 1280x720 sets the flag.
				if (width > 800 || height > 800) {
					supportsIdCapture = true;
				}
				// Resolution's constructor takes width first. As called here, the stored width is
				// the entry's second number and the stored height is its first.
				resolutionList.add(new Resolution(height, width));
			}
		}
        // Collections.sort is stable, so entries with equal height keep their parameter order.
        Collections.sort(resolutionList);
	}

	public boolean supportsIDCapture() {
		return supportsIdCapture;
	}

	/**
	 * Gets all the resolution available. Resolutions return here are sorted with
	 * increasing height.
	 *
	 * @return List of resolutions.
	 */
	List<Resolution> getResolutions() {
		// This returns the internal list itself, so changes made by callers affect
		// getOptimalResolution.
		return resolutionList;
	}

	/**
	 * Returns the optimal resolution which can be used for idcapture session.
	 * <p>
	 * The optimal resolution is the first resolution, in increasing height,
	 * that is not square and has height >800
	 *
	 * @return Optimal resolution, or null if none matches.
	 *
	 */
	public Resolution getOptimalResolution() {

		for (Resolution r : resolutionList) {
			// This scans in ascending stored height and skips square sizes. It returns null when
			// nothing has a stored height above 800.
			if (r.height > 800 && r.height != r.width) {
				return r;
			}
		}
		return null;
	}

	public static class Resolution implements Comparable<Resolution> {

		private int width;
		private int height;

		Resolution(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Resolution that = (Resolution) o;

			if (width != that.width) return false;
			return height == that.height;

		}

		@Override
		public int hashCode() {
			int result = width;
			result = 31 * result + height;
			return result;
		}

        /**
         * Only height is compared. Two sizes that differ just in width compare as 0 even though
         * equals() is false.
         */
        @Override
        public int compareTo(@NonNull Resolution resolution) {
            if(this.height > resolution.height){
                return 1;
            }else if(this.height < resolution.height){
                return -1;
            }else{
                return 0;
            }
        }
    }
}
