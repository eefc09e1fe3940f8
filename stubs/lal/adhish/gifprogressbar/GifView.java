/*
 * Stand-in for GifProgressBar's GifView (com.github.adhishlal:gifloader), which no registry serves.
 * An ImageView that plays a GIF resource given to setImageResource, looping, scaled to fit; other
 * resources are shown as ImageView shows them.
 */
package lal.adhish.gifprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends ImageView {

    private Movie movie;
    private long startTime;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        movie = null;
        try (InputStream in = getResources().openRawResource(resId)) {
            Movie decoded = Movie.decodeStream(in);
            if (decoded != null && decoded.duration() >= 0 && decoded.width() > 0) {
                movie = decoded;
            }
        } catch (RuntimeException | IOException e) {
            // Not a file resource (e.g. an XML drawable): shown as an ImageView shows it.
        }
        if (movie == null) {
            super.setImageResource(resId);
            return;
        }
        super.setImageDrawable(null);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        startTime = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - startTime) % duration));
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
