/*
 * Draws one stroked arc whose start angle and length both follow from the time since start().
 * start() records that time and schedules run() through the drawable's callback. run() invalidates
 * and reschedules itself every frame until stop() clears the flag and removes the pending run.
 * onBoundsChange sets the stroke width and the square the arc follows, and the shared Paint
 * carries color, alpha and filter.
 */
package app.ui.widget.progress.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 不确定进度的圆形加载动画
 * An arc that turns round the centre of the bounds while it grows and shrinks. A ProgressBar
 * starts and stops it as its indeterminate drawable.
 */
public class IndeterminateProgressDrawable extends Drawable implements Animatable, Runnable {

    /**
     * 16 ms between redraws gives about 62 frames a second.
     */
    private static final long FRAME_MILLIS = 16;
    /** One turn of the arc, in milliseconds. */
    private static final long TURN_MILLIS = 1000;
    /** One grow-and-shrink of the arc, in milliseconds. */
    private static final long SWEEP_MILLIS = 1600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean running;
    private long startTime;

    public IndeterminateProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF808080);
    }

    public void setColor(@ColorInt int color) {
        // setColor replaces the whole ARGB value, including any alpha set earlier through
        // setAlpha.
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Example: 100 by 60 bounds give size 60, stroke 6 and an arc square 54 across, centred in
        // the bounds; the half-stroke inset keeps the stroke inside them.
        float size = Math.min(bounds.width(), bounds.height());
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        float inset = stroke / 2f;
        arcBounds.set(bounds.exactCenterX() - size / 2f + inset, bounds.exactCenterY() - size / 2f + inset,
                bounds.exactCenterX() + size / 2f - inset, bounds.exactCenterY() + size / 2f - inset);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // When stopped, elapsed is 0, so the still frame shows a 30 degree arc starting at angle
        // 0.
        long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
        float startAngle = 360f * (elapsed % TURN_MILLIS) / TURN_MILLIS;
        double phase = 2 * Math.PI * (elapsed % SWEEP_MILLIS) / SWEEP_MILLIS;
        // The sweep swings between 30 and 270 degrees; at elapsed 800 ms, startAngle is 288 and
        // cos(pi) is -1, giving 270.
        float sweepAngle = 150f - 120f * (float) Math.cos(phase);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    @Override
    public void start() {
        // The guard keeps a second start() from resetting startTime or queueing a second frame
        // loop.
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** One frame: draw again, and come back for the next one while running. */
    @Override
    public void run() {
        if (running) {
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
