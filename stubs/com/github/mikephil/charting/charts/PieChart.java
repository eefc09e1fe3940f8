/*
 * Stand-in for MPAndroidChart's PieChart (com.github.PhilJay:MPAndroidChart v3), which no registry
 * serves. A view that draws the slices of its data from the rotation angle, the transparent circle
 * and hole over them, and the centre text. Legend, description, labels, highlighting and touch
 * rotation are not drawn or handled.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private float rotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * This setting is ignored because this stub writes no slice values, percent or otherwise.
     */
    public void setUsePercentValues(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Percent of the chart's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Percent of the chart's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * This flag has no effect because this stub handles no touches, so the user can never spin the
     * chart by dragging as the library allows.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * This flag has no effect because taps never highlight a slice here.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /**
     * This setting is ignored because entry labels are never drawn here.
     */
    public void setEntryLabelColor(int color) {
    }

    public void setEntryLabelTextSize(float sizeDp) {
    }

    public void setData(PieData data) {
        this.data = data;
    }

    /**
     * This call is ignored, so no slice is drawn shifted out as the library would draw it.
     */
    public void highlightValues(Highlight[] highlights) {
    }

    /**
     * Draws no legend, description, labels or values and does not animate, unlike the library.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (data == null || radius <= 0) {
            return;
        }
        float total = 0;
        for (int i = 0; i < data.sliceCount(); i++) {
            total += data.sliceValue(i);
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        float start = rotationAngle;
        for (int i = 0; i < data.sliceCount() && total > 0; i++) {
            float sweep = 360f * data.sliceValue(i) / total;
            // The slice space is taken off each slice as an angle at the outer edge.
            float gap = Math.min(sweep, (float) Math.toDegrees(data.sliceSpaceDp() * density / radius));
            paint.setColor(data.sliceColor(i));
            canvas.drawArc(oval, start + gap / 2, sweep - gap, true, paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        if (drawCenterText && centerText.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(centerTextSize * density);
            canvas.drawText(centerText.toString(), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
