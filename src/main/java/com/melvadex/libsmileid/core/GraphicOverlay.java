/*
 * Draws the capture overlay on top of a camera preview: the registered Graphic objects, a progress
 * ring around a centred oval and a smile icon once capture is done. init must run first, since
 * onDraw returns early until it has; setAttributes and setCameraInfo supply sizes, colours and
 * preview dimensions. Each draw reads the static frame counter of CameraSource and the static face
 * values of FaceGraphic to choose the ring's shape and colour. While face-state processing is on,
 * each draw also posts a runnable to the given Handler that turns those values into a FaceState,
 * updates prompts and notifies the listener.
 */
package com.melvadex.libsmileid.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvadex.libsmileid.R;
import com.melvadex.libsmileid.core.captureCallback.FaceState;
import com.melvadex.libsmileid.core.captureCallback.OnFaceStateChangeListener;
import com.melvadex.libsmileid.utils.SIDLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Overlay view drawn over the camera preview. Renders the registered graphics together with the
 * capture progress arc, the smile emoticon and the face state prompts.
 */
@SuppressWarnings("ALL")
public class GraphicOverlay extends View {
    private static final String TAG = "GraphicOverlay";
    private static final double AFTER_ARC_WIDTH = 0.045;
    private static final double BEFORE_ARC_WIDTH = 0.035;
    private static final float END_ARC_ANGLE = 180;
    private static final float START_ARC_ANGLE = 90;
    private static final float SMILE_DIFFERENCE = 0.35f;
    private static final int START_ANGLE = 0;
    private static final int END_ANGLE = 360;
    private static final int ANGLE_120 = 120;
    private static final int ANGLE_60 = 60;
    private static final int ANGLE_0 = 0;
    private static final float EMOTICON_PADDING_ON_PREVIEW = 0.05f;
    private static final float EMOTICON_PADDING_BELOW_PREVIEW = 0.03f;
    private static final float EMOTICON_PADDING_1 = 1f;
    private static final float EMOTICON_PADDING_2 = 2f;
    static final float OVAL_AREA = 0.75f;
    private static final float TEXT_MARGIN_1 = 1.2f;
    static final int OVAL_DRAWN_VALUE = 2;
    private static final int TEXT_MARGIN_2 = 2;
    static final float ARC_MARGIN = 0.07f;
    private static final float ARC_PADDING_VALUE = 0.02f;
    static final int CAPTURE_FRAME_HALF_MIN_X = 2;
    static final int CAPTURE_FRAME_HALF_MIN_Y = 2;
    static final int OVAL_HALF_AREA = 2;
    private static final int DEFAULT = -1;
    private static final int XY_MARGIN = 6;
    private static final float SMILE_MARGIN = 0.1f;
    /**
     * Divisor of the configured maximum FPS that gives the number of consecutive small-face frames
     * before the move-closer prompt, e.g. 30 FPS / 3 = 10 frames.
     */
    private static final int FRAMES_FPS = 3;
    private final Object mLock = new Object();
    /**
     * Delays in milliseconds used by FaceStateUpdateRunnable when rescheduling itself.
     */
    int FACE_STATE_DELAY = 800;
    int FACE_STATE_DELAY_SAME_STATE = 200;
    /**
     * Colour resource ids used until setAttributes replaces them.
     */
    int capturingProgressColor = R.color.arc_color_trans_60per;
    int capturedProgressColor = R.color.arc_color_trans_80per;
    int currentFrameNumMin, currentFrameNumMax;
    private View flashView;
    private Paint mBoxPaint;
    private TextView txtMessage;
    private AttributeSet attributes;
    private OnFaceStateChangeListener mFaceStateChangeListener;
    private Handler mFaceStateHandler;
    private DisplayMetrics metrics;
    private Drawable smileDrawable;
    private ImageView btnCapture;
    private int minX;
    private int metricsWidthPx;
    private int maxArcWidth;
    private int arcPadding;
    private int minArcWidth;
    private int minY;
    private int marginAdd;
    private boolean fitInContainer;
    /**
     * Guarded by mLock, because it is changed by add, remove and clear and iterated in onDraw.
     */
    private Set<Graphic> mGraphics = new HashSet<>();
    private double arcValue = BEFORE_ARC_WIDTH;
    private RectF rectF;
    private boolean processFaceState = false;
    private boolean showFlash = false;
    /**
     * Preview-to-view scale factors; they stay at 1.0 until onDraw sees non-zero preview
     * dimensions.
     */
    private float mWidthScaleFactor = 1.0f;
    private float mHeightScaleFactor = 1.0f;
    /**
     * A value of 1 makes Graphic.translateX mirror horizontally.
     */
    private int mFacing = 1;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private boolean useArc;
    private boolean useEmoticon;
    private boolean useEmoticonOnPreview;
    private float minSmileConfidence;
    private String previousPromptMsg = "";
    private String currentPromptMsg = "";
    private int startFrameNumSmile = 0;
    private int numFramesSaved = 0;
    private float progressThickness;
    private float overlayHeight;
    private float overlayWidth;
    private int startFrameNumMoveCloser = 0;
    private int checkFrameNum = 0;
    private int numImagesToCapture;
    private boolean initialized = false;
    /**
     * The current and previous states start out different, so the first runnable pass counts as a
     * state change.
     */
    private FaceState currentFaceState = FaceState.DO_SMILE;
    private FaceState previousFaceState = FaceState.NO_FACE_FOUND;
    private boolean isUsingOnCapture = false;
    /**
     * Once set in onDraw, this stops numFramesSaved from following the camera frame counter; init
     * clears it again.
     */
    private boolean isStopIt = false;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Sets up the view for a capture session and must run before any drawing or face-state
     * processing, because onDraw draws nothing until initialized is set. Frame counters restart
     * here, so calling it again starts a new session.
     */
    void init(final Context context, OnFaceStateChangeListener listener,
              ImageView btnCapture, View flashView,
              Handler handler) {
        this.mFaceStateChangeListener = listener;
        this.txtMessage = txtMessage;
        this.btnCapture = btnCapture;
        this.flashView = flashView;
        this.showFlash = showFlash;
        this.mFaceStateHandler = handler;
        this.previousPromptMsg = previousPromptMsg;
        this.currentPromptMsg = currentPromptMsg;

        CaptureConfig config = new CaptureConfig(context);
        numImagesToCapture = config.getNumImagesToCapture();
        minSmileConfidence = config.getMinSmileConfidence();
        this.useArc = config.isUseArc();
        this.useEmoticon = config.isUseEmoticon();
        this.useEmoticonOnPreview = config.isOnPreview();
        this.minX = config.getMinX();
        this.minY = config.getMinY();

        this.minArcWidth = config.getMinArcWidth();
        this.maxArcWidth = config.getMaxArcWidth();
        isUsingOnCapture = config.isManualCapture();
        // With a maximum of 30 FPS this gives 10. The move-closer counter starts at its threshold,
        // so the first small-face frame raises the prompt at once.
        this.startFrameNumMoveCloser = config.getMaxFPS() / FRAMES_FPS;
        this.checkFrameNum = startFrameNumMoveCloser;
        this.startFrameNumSmile = startFrameNumMoveCloser;
        this.numFramesSaved = 0;
        this.isStopIt = false;
        // The arc-width toggling in drawArc counts frames from these two marks, and both begin at
        // the capture total.
        this.currentFrameNumMin = numImagesToCapture;
        this.currentFrameNumMax = numImagesToCapture;
        metrics = getResources().getDisplayMetrics();
        metricsWidthPx = metrics.widthPixels;
        // On a 1080 px wide screen this is 75 px, used to thicken the ring while capture is in
        // progress; arcPadding comes to 21 px.
        marginAdd = (int) (metricsWidthPx * ARC_MARGIN);
        arcPadding = (int) (metricsWidthPx * ARC_PADDING_VALUE);

        mBoxPaint = new Paint();
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeCap(Paint.Cap.ROUND);
        rectF = new RectF(0, 0, 0, 0);
        smileDrawable = ContextCompat.getDrawable(getContext(), R.drawable.smile);
        initialized = true;
    }

    void processFaceState(boolean processFaceState) {
        // Turning processing off drops every pending callback and message on the shared handler,
        // including any rescheduled FaceStateUpdateRunnable.
        if (!processFaceState)
            mFaceStateHandler.removeCallbacksAndMessages(null);
        this.processFaceState = processFaceState;
    }

    boolean faceStateIsProcessing() {
        return this.processFaceState;
    }

    void setShowFlash(boolean val) {
        this.showFlash = val;
    }

    /**
     * Removes all graphics from the overlay.
     */
    void clear() {
        // The lock keeps this from running while onDraw is iterating the set.
        synchronized (mLock) {
            mGraphics.clear();
        }
        postInvalidate();
        // Clearing also returns the flash view to transparent.
        resetScreenColorState();
    }

    void add(Graphic graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    void remove(Graphic graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    void setCameraInfo(int previewWidth, int previewHeight, int facing) {

        // These values are read under the same lock in onDraw to compute the scale factors.
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mFacing = facing;
        }
        postInvalidate();
    }

    /**
     * Draws the overlay with its associated graphic objects.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized)
            return;
        synchronized (mLock) {
            // When either preview dimension is zero, the factors keep their previous values so
            // that division by zero never happens.
            if ((mPreviewWidth != 0) && (mPreviewHeight != 0)) {
                mWidthScaleFactor = (float) canvas.getWidth() / (float) mPreviewWidth;
                mHeightScaleFactor = (float) canvas.getHeight() / (float) mPreviewHeight;
            }
            for (Graphic graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
        if (showFlash)
            flashScreen();
        // Oval bounds are centred on the canvas size held in OvalOverlay, grown by half the stroke
        // so the ring lies outside the oval. Example: canvas 1080x1920, overlay 600x800 and
        // thickness 20 give left 230, top 550, right 850 and bottom 1370.
        int canvasWidth = OvalOverlay.canvasWidth;
        float margin = 0;

        float canvasCenterX = canvasWidth / 2.0f;
        float canvasCenterY = OvalOverlay.canvasHeight / 2.0f;
        float left = (canvasCenterX - overlayWidth / OVAL_HALF_AREA) - progressThickness * 0.5f;
        float top = (canvasCenterY - (overlayHeight / OVAL_HALF_AREA + progressThickness * 0.5f));
        float right = (overlayWidth / OVAL_HALF_AREA + canvasCenterX + progressThickness * 0.5f);
        float bottom = (canvasCenterY + (overlayHeight / OVAL_HALF_AREA + progressThickness * 0.5f));

        // The bounds above are already computed, so sizes set here take effect from the next draw.
        if (fitInContainer)
            adjustDimensionsInContainer();
        if (useArc) {
            if (!isStopIt) {
                // numFramesSaved follows CameraSource.frameNum until it exactly equals
                // numImagesToCapture; from then on it stays at that value.
                numFramesSaved = CameraSource.frameNum;
                if (numFramesSaved == numImagesToCapture)
                    isStopIt = true;
            }
            drawArc(canvas, left - margin, top - margin, right + margin, bottom + margin);
        }
        if (isUsingOnCapture)
            updateCaptureUI();
        // Each draw posts a new runnable at the front of the handler queue while processing is on.
        if (processFaceState)
            processFaceState();
        if (useEmoticon)
            drawEmoticon(canvas, (int) canvasCenterX, (int) bottom);
    }

    private void updateCaptureUI() {
        // The manual capture button stays hidden until the frame counter has passed the capture
        // total.
        if (CameraSource.frameNum <= numImagesToCapture)
            btnCapture.setVisibility(View.INVISIBLE);
        else
            btnCapture.setVisibility(View.VISIBLE);
    }

    private void processFaceState() {
        Log.d(TAG, "processFaceState:" + processFaceState);
        Runnable update = new FaceStateUpdateRunnable();
        mFaceStateHandler.postAtFrontOfQueue(update);
    }

    private void drawEmoticon(Canvas canvas, int center, int bottom) {
        // The icon appears only after all frames are saved.
        if (numFramesSaved < numImagesToCapture) return;

        // extraHeight is half the space below the ring. With canvas height 1920 and ring bottom
        // 1370 it is 275, so the icon is 550 px wide and centred horizontally.
        int extraHeight = (OvalOverlay.canvasHeight - bottom) / 2;
        int left;
        int right;
        if (useEmoticonOnPreview) {

            float textView = (metricsWidthPx) * EMOTICON_PADDING_ON_PREVIEW;
            left = (int) (extraHeight * EMOTICON_PADDING_1);
            right = (int) (extraHeight * EMOTICON_PADDING_2);
            // On the preview the icon sits inside the ring's lower part: with a width of 1080 px
            // the bounds are (265, 820, 815, 1316).
            smileDrawable.setBounds(center - left, bottom - right,
                    center + left, (bottom) - (int) (textView * EMOTICON_PADDING_1));
        } else {
            float textView = (metricsWidthPx) * EMOTICON_PADDING_BELOW_PREVIEW;
            left = (int) (extraHeight * EMOTICON_PADDING_1);
            right = (int) (extraHeight * EMOTICON_PADDING_2);
            // Below the preview it starts 32 px under the ring and ends 2 × extraHeight below it,
            // which is the canvas bottom in the 1920 px example.
            smileDrawable.setBounds(center - left, ((int) textView) + bottom,
                    center + left, bottom + right);
        }
        smileDrawable.draw(canvas);
    }

    private void drawArc(Canvas canvas, float left, float top, float right, float bottom) {
        rectF.left = left;
        rectF.top = top;
        rectF.right = right;
        rectF.bottom = bottom;
        // With no frames saved, only the stroke width is set and nothing is drawn.
        if (numFramesSaved == 0)
            mBoxPaint.setStrokeWidth(progressThickness + (marginAdd * 0.05f));
        else if (numFramesSaved >= numImagesToCapture && FaceGraphic.faceSmile > minSmileConfidence - SMILE_DIFFERENCE) {

            mBoxPaint.setStrokeWidth(progressThickness);
            mBoxPaint.setColor(ContextCompat.getColor(getContext(), capturingProgressColor));
            canvas.drawArc(rectF, START_ANGLE, END_ANGLE, false, mBoxPaint);

        } else if (numFramesSaved >= numImagesToCapture) {
            // Only an exact frame match toggles arcValue. Example: with max and min marks at 8,
            // maxArcWidth 5 and minArcWidth 3, frame 13 selects the wider value and sets the min
            // mark to 13; frame 16 then selects the narrower value and sets the max mark to 16.
            if (currentFrameNumMax + maxArcWidth == CameraSource.frameNum) {
                arcValue = AFTER_ARC_WIDTH;
                currentFrameNumMin = CameraSource.frameNum;
            } else if (currentFrameNumMin + minArcWidth == CameraSource.frameNum) {
                arcValue = BEFORE_ARC_WIDTH;
                currentFrameNumMax = CameraSource.frameNum;
            }
            mBoxPaint.setStrokeWidth(progressThickness);
            mBoxPaint.setColor(ContextCompat.getColor(getContext(), capturingProgressColor));
            canvas.drawArc(rectF, START_ANGLE, END_ANGLE, false, mBoxPaint);

        } else {

            // Each saved frame adds an equal share of 180 degrees. Example: 3 of 8 frames gives
            // 67.5 degrees, which selects the captured colour.
            float sweepAngle = (END_ARC_ANGLE / numImagesToCapture) * numFramesSaved;
            mBoxPaint.setStrokeWidth(progressThickness + (marginAdd * 0.05f));

            // check sweep angle, to set progress color
            if (sweepAngle >= ANGLE_0 && sweepAngle <= ANGLE_60) // 0 to 60
                mBoxPaint.setColor(ContextCompat.getColor(getContext(), capturingProgressColor));
            else if (sweepAngle >= ANGLE_60 && sweepAngle <= ANGLE_120) // 60 to 120
                mBoxPaint.setColor(ContextCompat.getColor(getContext(), capturedProgressColor));
            else // more than 120
                mBoxPaint.setColor(ContextCompat.getColor(getContext(), capturingProgressColor));


            // Android measures angles clockwise from the three o'clock position, so 90 is the
            // bottom of the oval. Sweeping both ways from there grows the arc up both sides, and
            // at full progress the two halves meet at the top.
            canvas.drawArc(rectF, START_ARC_ANGLE, sweepAngle, false, mBoxPaint);
            canvas.drawArc(rectF, START_ARC_ANGLE, -sweepAngle, false, mBoxPaint);
        }

    }

    private void showPrompts() {
        if (txtMessage != null)
            txtMessage.setVisibility(View.VISIBLE);
        // With no face, both frame counters reset, so the move-closer count starts again from zero
        // when a face returns.
        if (!(FaceGraphic.hasFace)) {
            currentFaceState = FaceState.NO_FACE_FOUND;
            if (txtMessage != null)
                txtMessage.setText(getContext().getString(R.string.default_toast_face_in_oval));
            startFrameNumSmile = 0;
            startFrameNumMoveCloser = 0;

        } else {

            SIDLog.d(TAG, "startFrameNumSmile:" + startFrameNumSmile + " checkFrameNum:" + checkFrameNum);

            // The larger of the two raw face offsets is compared with half of minX and minY, using
            // integer division.
            float currentXY = FaceGraphic.rawXOffSet;
            if (FaceGraphic.rawXOffSet < FaceGraphic.rawYOffSet)
                currentXY = FaceGraphic.rawYOffSet;

            // The face counts as too small if it lies in a band up to XY_MARGIN below both halves,
            // or below both halves. Example: minX 100 and minY 120 give halves 50 and 60; an
            // offset of 48 matches, but 55 does not.
            if ((currentXY <= minX / CAPTURE_FRAME_HALF_MIN_X &&
                    currentXY >= (minX / CAPTURE_FRAME_HALF_MIN_X) - XY_MARGIN &&
                    currentXY <= minY / CAPTURE_FRAME_HALF_MIN_Y &&
                    currentXY >= (minY / CAPTURE_FRAME_HALF_MIN_Y) - XY_MARGIN) ||

                    (currentXY < minX / CAPTURE_FRAME_HALF_MIN_X && currentXY < minY / CAPTURE_FRAME_HALF_MIN_Y)) {


                startFrameNumSmile = 0;
                startFrameNumMoveCloser++;
                // Until the counter reaches checkFrameNum, currentFaceState keeps its previous
                // value.
                if (startFrameNumMoveCloser >= checkFrameNum) {
                    currentFaceState = FaceState.DO_MOVE_CLOSER;

                    if (txtMessage != null)
                        txtMessage.setText(getContext().getString(R.string.default_toast_text_move_closer));
                    startFrameNumMoveCloser = 0;
                }

            } else if (numFramesSaved >= numImagesToCapture) {

                {
                    currentFaceState = FaceState.DO_SMILE;
                    if (txtMessage != null)
                        txtMessage.setText(getContext().getString(R.string.default_toast_smile));
                    startFrameNumSmile = 0;
                    startFrameNumMoveCloser = 0;
                }

            } else {
                currentFaceState = FaceState.CAPTURING;
                if (txtMessage != null)
                    txtMessage.setText("");
                startFrameNumSmile = 0;
                startFrameNumMoveCloser = 0;

            }

        }
        // The shown text is kept so the runnable can compare it with the previous prompt.
        if (txtMessage != null)
            this.currentPromptMsg = txtMessage.getText().toString();
    }

    private RelativeLayout.LayoutParams textViewLayoutParams(int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.setMargins(left, top, right,
                bottom);
        return btnParams;
    }


    void flashScreen() {
        if (flashView != null) {
            flashView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_color_trans_90per));
        }
    }

    void resetScreenColorState() {
        if (flashView != null) {
            flashView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
    }

    public void setAttributes(SelfieCaptureAttributeSet attributes) {
        this.progressThickness = attributes.getProgressThickness();
        this.overlayWidth = attributes.getOverlayWidth();
        this.overlayHeight = attributes.getOverlayHeight();
        this.capturingProgressColor = attributes.getCapturingProgressColor();
        this.capturedProgressColor = attributes.getCapturedProgressColor();
        this.progressThickness = attributes.getProgressThickness();
        this.fitInContainer = attributes.isFitInContainer();
    }

    private void adjustDimensionsInContainer() {
        // This uses whole-number division: a canvas height of 1920 gives 960, and the width
        // becomes 960 / 1.2 = 800.
        overlayHeight = (OvalOverlay.canvasHeight * 3) / 6;
        overlayWidth = overlayHeight / 1.2f;
    }

    /**
     * Runs on the handler thread that is passed to init, not inside onDraw.
     */
    private class FaceStateUpdateRunnable implements Runnable {
        @Override
        public void run() {
            showPrompts();

            SIDLog.d("FaceState ", "current:" + currentFaceState +
                    " previous:" + previousFaceState);
            // The listener is notified on every run, whether or not the state has changed.
            if (mFaceStateChangeListener != null)
                mFaceStateChangeListener.onFaceStateChange(currentFaceState);
            // When the state changes, only the stored previous state is updated. When it stays the
            // same, the runnable reschedules itself after FACE_STATE_DELAY_SAME_STATE ms.
            if (!currentFaceState.equals(previousFaceState)) {
                previousFaceState = currentFaceState;
                SIDLog.d("DELAY:: ", FACE_STATE_DELAY + " ms");
            } else {
                mFaceStateHandler.postDelayed(this, FACE_STATE_DELAY_SAME_STATE);
                SIDLog.d("DELAY:: same prompt ", FACE_STATE_DELAY_SAME_STATE + " ms");
            }
            // When a message view is set, the runnable also schedules itself after
            // FACE_STATE_DELAY ms whether or not the prompt text has changed.
            if (txtMessage != null) {
                if (!previousPromptMsg.equals(currentPromptMsg)) {
                    previousPromptMsg = currentPromptMsg;
                    mFaceStateHandler.postDelayed(this, FACE_STATE_DELAY);
                } else

                    mFaceStateHandler.postDelayed(this, FACE_STATE_DELAY);
            }
        }
    }

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay. Subclass
     * this and implement the {@link Graphic#draw(Canvas)} method to define the
     * graphics element. Add instances to the overlay using {@link GraphicOverlay#add(Graphic)}.
     */
    abstract static class Graphic {
        /**
         * Used to read the owning overlay's scale factors, facing and width.
         */
        private GraphicOverlay mOverlay;

        Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        /**
         * Draw the graphic on the supplied canvas.
         */
        abstract void draw(Canvas canvas);

        /**
         * Adjusts a horizontal value of the supplied value from the preview scale to the view
         * scale.
         */
        float scaleX(float horizontal) {
            // Uses the factor computed in the last onDraw, or 1.0 before that.
            return horizontal * mOverlay.mWidthScaleFactor;
        }

        /**
         * Adjusts a vertical value of the supplied value from the preview scale to the view scale.
         */
        float scaleY(float vertical) {
            return vertical * mOverlay.mHeightScaleFactor;
        }

        /**
         * Adjusts the x coordinate from the preview's coordinate system to the view coordinate
         * system.
         */
        float translateX(float x) {
            // Facing 1 mirrors around the view width. Example: view width 1080 and scale 2 map x =
            // 100 to 1080 − 200 = 880.
            if (mOverlay.mFacing == 1) {
                return mOverlay.getWidth() - scaleX(x);
            } else {
                return scaleX(x);
            }
        }

        /**
         * Adjusts the y coordinate from the preview's coordinate system to the view coordinate
         * system.
         */
        float translateY(float y) {
            return scaleY(y);
        }

        void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }
}
