/*
 * White overlay view with a transparent oval cut out of its center. Each draw fills the whole view
 * white, then paints an oval with a CLEAR transfer mode so that area is erased. The oval's size
 * comes from setAttributes or, when fit-in-container is set, from the view height. The last canvas
 * size and a draw count are kept in static fields shared by every instance.
 */
package com.melvadex.libsmileid.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

@SuppressWarnings("FieldCanBeLocal")
public class OvalOverlay extends View {

    private static final int DEFAULT = Color.WHITE;
    /**
     * These statics are shared by every instance. After any two draws, isOvalDrawn stays true;
     * every onDraw call still paints the overlay.
     */
    static int canvasWidth;
    static int canvasHeight;
    static int canvasValues;
    static boolean isOvalDrawn = false;
    int arcMargin;
    Paint paint;
    DisplayMetrics metrics;
    private float overlayWidth, overlayHeight;
    private int backgroundColor = DEFAULT;
    private float progressThickness;
    private boolean fitInContainer;

    public OvalOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        metrics = getResources().getDisplayMetrics();
        // 7 percent of the display width, truncated; for example, 1080 px gives 75.
        arcMargin = (int) (metrics.widthPixels * 0.07f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        {
            canvasWidth = this.getWidth();
            canvasHeight = this.getHeight();


            RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());

            // The paint is reused, so the CLEAR mode left by the previous draw must be dropped
            // first, or the background rectangle would be erased instead of filled.
            paint.setXfermode(null);
            paint.setColor(Color.WHITE);

            // Integer division happens before widening, so an odd width of 1081 gives a center of
            // 540, not 540.5.
            double ovalCenterX = canvasWidth / 2;
            double ovalCenterY = canvasHeight / 2;

            canvas.drawRect(rect, paint);

            // Clear the oval out of the white background
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            if (fitInContainer) {
                adjustDimensionsInContainer();
            }

            // If setAttributes was never called and fit-in-container is off, width and height are
            // 0, nothing is cleared and the view stays all white.
            float left = (float) ovalCenterX - (overlayWidth / 2);
            float top = (float) ovalCenterY - (overlayHeight / 2);
            float right = (float) ovalCenterX + (overlayWidth / 2);
            float bottom = (float) ovalCenterY + (overlayHeight / 2);

            RectF ovalRect = new RectF(left, top, right, bottom);
            canvas.drawOval(ovalRect, paint);

            canvasValues++;
            if (canvasValues == 2)
                isOvalDrawn = true;
        }
    }

    private void adjustDimensionsInContainer() {
        // Half the view height, with width at height / 1.2: a 1600 px tall view gets an oval of
        // 800 by about 667 px.
        overlayHeight = canvasHeight * 0.5f;
        overlayWidth = overlayHeight / 1.2f;
    }

    public void setAttributes(SelfieCaptureAttributeSet attributes) {
        progressThickness = attributes.getProgressThickness();
        overlayWidth = attributes.getOverlayWidth();
        overlayHeight = attributes.getOverlayHeight();
        fitInContainer = attributes.isFitInContainer();
    }




}
