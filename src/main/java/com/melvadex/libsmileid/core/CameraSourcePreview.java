/*
 * Hosts a camera preview inside a layout inflated from resources, sizes its children to the
 * camera's aspect ratio, and starts the camera only once a start has been requested and the
 * drawing surface exists. start records the camera source and marks a start as pending.
 * startIfReady is then retried from start, from the surface callback and from every layout pass,
 * so whichever of these comes last actually starts the camera. Styled attributes are read once at
 * construction into one attribute set shared by the progress overlay and the oval overlay. Once
 * the camera is running, the overlay is given the preview size in screen orientation and cleared.
 */
package com.melvadex.libsmileid.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.gms.common.images.Size;
import com.melvadex.libsmileid.R;
import com.melvadex.libsmileid.utils.SIDLog;

import java.io.IOException;

public final class CameraSourcePreview extends FrameLayout {
	private static final String TAG = "CameraSourcePreview";

	private static final int DEFAULT = -1;

	private Context mContext;
	private SurfaceView mSurfaceView;
	/**
	 * Set by start and cleared only after the camera actually starts, so a start blocked by a
	 * missing surface or permission stays pending.
	 */
	private boolean mStartRequested;
	/**
	 * Follows the surface lifecycle through SurfaceCallback; the camera is only started while this
	 * is true.
	 */
	private boolean mSurfaceAvailable;
	private CameraSource mCameraSource;

	private GraphicOverlay graphicOverlay;
	private OvalOverlay mOvalOverlay;
	private SelfieCaptureAttributeSet selfieCaptureAttributeSet;

	/**
	 * Fallback preview size of 176 by 144 that onLayout uses before any camera source exists, so
	 * the aspect ratio is never computed from zero.
	 */
	private static final int CAMERA_PREVIEW_MINIMUM_HEIGHT = 144;
	private static final int CAMERA_PREVIEW_MINIMUM_WIDTH = 176;

	public CameraSourcePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, DEFAULT);
	}

	public CameraSourcePreview(Context context, int defStyle) {
		super(context);
		init(context, null, defStyle);
	}

	public CameraSourcePreview(Context context) {
		super(context, null);
		init(context, null, DEFAULT);
	}

	public CameraSourcePreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, DEFAULT);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.mContext = context;
		mStartRequested = false;
		mSurfaceAvailable = false;

		// The surface and both overlays come from this layout, so every findViewById below depends
		// on it containing face_capture_surface, progress_overlay and oval_overlay.
		inflate(context, R.layout.camera_capture_layout, this);
		this.setSaveEnabled(true);

		mSurfaceView = findViewById(R.id.face_capture_surface);
		mSurfaceView.getHolder().addCallback(new SurfaceCallback());

		prepareOverlay(context, attrs);
	}


	private void prepareOverlay(Context context, AttributeSet attrs) {

		graphicOverlay = findViewById(R.id.progress_overlay);
		mOvalOverlay = findViewById(R.id.oval_overlay);
		// Must run before the setAttributes calls because it creates selfieCaptureAttributeSet;
		// both overlays receive the same instance.
		prepareView(context, attrs);

		graphicOverlay.setAttributes(selfieCaptureAttributeSet);
		mOvalOverlay.setAttributes(selfieCaptureAttributeSet);
	}
	private void prepareView(Context context, AttributeSet attrs) {
		int defaultCapturingProgressStateColor = R.color.arc_color_60;
		int defaultCapturedProgressStateColor = R.color.arc_color_80;

		TypedArray themedAttributes = context.obtainStyledAttributes(attrs,
						R.styleable.CameraSourcePreview);

		int capturingProgressStateColor = themedAttributes.getResourceId(R.styleable.CameraSourcePreview_capturing_progress_state_color, defaultCapturingProgressStateColor);
		int capturedProgressStateColor = themedAttributes.getResourceId(R.styleable.CameraSourcePreview_captured_progress_state_color, defaultCapturedProgressStateColor);
		// getDimension converts attribute values to pixels, but the fallbacks 10, 280 and 200 are
		// returned unconverted, as raw pixels.
		float progressWidth = themedAttributes.getDimension(R.styleable.CameraSourcePreview_progress_width, 10);

		float overlayWidth = themedAttributes.getDimension(R.styleable.CameraSourcePreview_overlay_width, 280);
		float overlayHeight = themedAttributes.getDimension(R.styleable.CameraSourcePreview_overlay_height, 200);

		boolean fitInContainer = themedAttributes.getBoolean(R.styleable.CameraSourcePreview_fit_in_container, false);

		selfieCaptureAttributeSet = new SelfieCaptureAttributeSet();

		selfieCaptureAttributeSet.setCapturingProgressColor(capturingProgressStateColor);
		selfieCaptureAttributeSet.setCapturedProgressColor(capturedProgressStateColor);
		selfieCaptureAttributeSet.setOverlayWidth(overlayWidth);
		selfieCaptureAttributeSet.setOverlayHeight(overlayHeight);
		selfieCaptureAttributeSet.setProgressThickness(progressWidth);
		selfieCaptureAttributeSet.setFitInContainer(fitInContainer);

		// Recycled only after every value has been copied out, since a TypedArray must not be read
		// after recycling.
		themedAttributes.recycle();

	}


	void start(CameraSource cameraSource) throws IOException {
		if (cameraSource != null) {
			// Any previously held camera source is released before the new one replaces it.
			stop();
		}

		mCameraSource = cameraSource;

		if (mCameraSource != null) {
			mStartRequested = true;
			startIfReady();
		}
	}

	void start(CameraSource cameraSource, GraphicOverlay graphicOverlay) throws IOException {
		// Replaces the overlay found in the layout, so later size updates and getGraphicOverlay
		// use the caller's overlay.
		this.graphicOverlay = graphicOverlay;
		start(cameraSource);
	}

	public void stop() {
		if (mCameraSource != null) {
			mCameraSource.release();
			mCameraSource = null;
		}
	}

	private void startIfReady() throws IOException {
		if (mStartRequested && mSurfaceAvailable) {
			// Without camera permission the method returns with the start still pending, so a
			// later layout pass or surface creation retries it.
			if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			mCameraSource.start(mSurfaceView.getHolder());
			if (graphicOverlay != null) {
				Size size = mCameraSource.getPreviewSize();
				// Orientation-independent sides of the preview: for 640 by 480, min is 480 and max
				// is 640.
				int min = Math.min(size.getWidth(), size.getHeight());
				int max = Math.max(size.getWidth(), size.getHeight());
				if (isPortraitMode()) {
					// Swap width and height sizes when in portrait, since it will be rotated by
					// 90 degrees
					graphicOverlay.setCameraInfo(min, max, 1);
				} else {
					// In landscape the long side is horizontal, so 640 by 480 is passed as width
					// 640 and height 480; the portrait call above passes 480 and 640.
					graphicOverlay.setCameraInfo(max, min, 1);
				}

				graphicOverlay.clear();
			}
			// Cleared only on success, so later layout passes do not start an already running
			// camera again.
			mStartRequested = false;
		}
	}

	/**
	 * surfaceCreated can be the event that triggers a pending start, and its IOException is
	 * logged. surfaceDestroyed only clears the flag and leaves the camera source running.
	 */
	private class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder surface) {
			// Set before the attempt so that startIfReady sees the surface as available.
			mSurfaceAvailable = true;
			try {
				startIfReady();
			} catch (IOException e) {
				SIDLog.e(TAG, "Could not start camera source." + e);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surface) {
			mSurfaceAvailable = false;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Size previewSize = (mCameraSource != null) ? mCameraSource.getPreviewSize() : null;
		int width = CAMERA_PREVIEW_MINIMUM_WIDTH;
		int height = CAMERA_PREVIEW_MINIMUM_HEIGHT;
		if (previewSize != null) {
			width = previewSize.getWidth();
			height = previewSize.getHeight();
		}

		// Swap width and height sizes when not in portrait
		if (!isPortraitMode()) {
			// In landscape, a 640 by 480 preview becomes width 480 and height 640 for the ratio
			// computed below.
			int tmp = width;
			width = height;
			height = tmp;
		}

		final int layoutWidth = right - left;
		final int layoutHeight = bottom - top;

		// Computes height and width for potentially doing fit width.
		int childWidth = layoutWidth;
		// Fit width: with a 640 by 480 preview in portrait and a 1080 by 1920 layout, childHeight
		// is 1080 / 480 * 640 = 1440, which fits.
		int childHeight = (int) (((float) layoutWidth / (float) height) * width);

		// If height is too tall using fit width, does fit height instead.
		if (childHeight > layoutHeight) {
			childHeight = layoutHeight;
			// Fit height: in landscape with the swapped 480 by 640 and a 1920 by 1080 layout, fit
			// width gives 1440 > 1080, so the height becomes 1080 and the width 1080 / 480 * 640 =
			// 1440.
			childWidth = (int) (((float) layoutHeight / (float) width) * height);
		}

		for (int i = 0; i < getChildCount(); ++i) {
			// Every child gets the same box anchored at the top-left, so the overlays line up with
			// the preview surface.
			getChildAt(i).layout(0, 0, childWidth, childHeight);
		}

		try {
			// Each layout pass is also a retry point for a pending start.
			startIfReady();
		} catch (IOException e) {
			SIDLog.e(TAG, "Could not start camera source." + e);
		}
	}

	/**
	 * Helper method to identify if the Orientation is Portrait or Landscape
	 * @return true in portrait, false otherwise
	 */
	private boolean isPortraitMode() {
		int orientation = mContext.getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return false;
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		}

		// Orientation values other than landscape and portrait, such as undefined, fall through
		// here and count as landscape.
		SIDLog.d(TAG, "isPortraitMode returning false by default");
		return false;
	}

	/**
	 * Returns the overlay from the layout, or the one passed to the two-argument start if that was
	 * called.
	 */
	public GraphicOverlay getGraphicOverlay() {
		return graphicOverlay;
	}
}
