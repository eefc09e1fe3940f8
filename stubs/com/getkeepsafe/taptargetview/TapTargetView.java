/*
 * Stand-in for TapTargetView (com.getkeepsafe.taptargetview 1.12), which no registry serves in a
 * fitting version. A view laid over the activity that dims it, draws the outer circle with the
 * title and description and the target circle (with the target view in it unless transparent).
 * A tap on the target goes to the listener's onTargetClick; a tap outside the outer circle
 * cancels a cancelable target. Both dismiss the view by default.
 */
package com.getkeepsafe.taptargetview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("ViewConstructor")
public class TapTargetView extends View {

    private final TapTarget target;
    private final Listener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path ring = new Path();
    private float centerX;
    private float centerY;
    private float targetRadius;
    private float outerRadius;

    private TapTargetView(Activity activity, TapTarget target, Listener listener) {
        super(activity);
        this.target = target;
        this.listener = listener;
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Removes the view at once, with no animation and no onTargetDismissed callback, both of which
     * the library's dismiss has.
     */
    void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Draws the final state on every frame, with no expand or pulse animation and no shadow,
     * unlike the library.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        Rect bounds = target.screenBounds();
        bounds.offset(-origin[0], -origin[1]);
        centerX = bounds.exactCenterX();
        centerY = bounds.exactCenterY();
        targetRadius = target.targetRadius * density;

        if (target.dimColor != 0) {
            int dim = TapTarget.color(getContext(), target.dimColor, Color.BLACK);
            canvas.drawColor(Color.argb(77, Color.red(dim), Color.green(dim), Color.blue(dim)));
        }

        // Title and description below the target, or above it when it sits in the lower half.
        int margin = (int) (40 * density);
        int width = Math.max(1, getWidth() - 2 * margin);
        StaticLayout title = layout(target.title, target.titleTextSize * scaled, target.titleTextColor, width);
        StaticLayout description = layout(target.description, target.descriptionTextSize * scaled,
                target.descriptionTextColor, width);
        float textHeight = title.getHeight() + description.getHeight();
        float gap = targetRadius + 20 * density;
        float textTop = centerY < getHeight() / 2f ? centerY + gap : centerY - gap - textHeight;
        outerRadius = targetRadius + margin;
        for (float x : new float[]{margin, margin + width}) {
            for (float y : new float[]{textTop, textTop + textHeight}) {
                outerRadius = Math.max(outerRadius, (float) Math.hypot(x - centerX, y - centerY) + margin / 2f);
            }
        }

        ring.reset();
        ring.setFillType(Path.FillType.EVEN_ODD);
        ring.addCircle(centerX, centerY, outerRadius, Path.Direction.CW);
        ring.addCircle(centerX, centerY, targetRadius, Path.Direction.CW);
        paint.setColor(TapTarget.color(getContext(), target.outerCircleColor, 0xFF3F51B5));
        paint.setAlpha((int) (255 * target.outerCircleAlpha));
        canvas.drawPath(ring, paint);

        View view = target.view();
        if (!target.transparentTarget) {
            paint.setColor(TapTarget.color(getContext(), target.targetCircleColor, Color.WHITE));
            canvas.drawCircle(centerX, centerY, targetRadius, paint);
            if (view != null) {
                canvas.save();
                canvas.translate(bounds.left, bounds.top);
                view.draw(canvas);
                canvas.restore();
            }
        }

        canvas.save();
        canvas.translate(margin, textTop);
        title.draw(canvas);
        canvas.translate(0, title.getHeight());
        description.draw(canvas);
        canvas.restore();
    }

    private StaticLayout layout(CharSequence text, float size, int colorRes, int width) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(TapTarget.color(getContext(), colorRes, Color.WHITE));
        paint.setTypeface(target.typeface);
        return new StaticLayout(text == null ? "" : text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap between the target and the outer circle does nothing here, where the library
        // reports it to onOuterCircleClick.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            double distance = Math.hypot(event.getX() - centerX, event.getY() - centerY);
            if (distance <= targetRadius) {
                listener.onTargetClick(this);
            } else if (distance > outerRadius && target.cancelable) {
                listener.onTargetCancel(this);
            }
        }
        return true;
    }

    /** Told about taps; the default handling dismisses the view. */
    public static class Listener {

        public void onTargetClick(TapTargetView view) {
            view.dismiss();
        }

        /**
         * This is package-private here, so listeners outside this package cannot override it,
         * unlike the library's public onTargetCancel.
         */
        void onTargetCancel(TapTargetView view) {
            view.dismiss();
        }
    }
}
