/*
 * Draws a die as an indeterminate progress indicator: a white rounded square with black pips
 * chosen from a bitmask for the current face. start() has run() scheduled through the drawable's
 * callback every FRAME_DURATION ms. Each run moves to the next face, invalidates so draw()
 * repaints it, and schedules itself again until stop() removes it. The face index and alpha are
 * shared between the animation and draw().
 */
package com.fensatro.daldetor.utils.progressbar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * An indeterminate progress drawable drawn in code: a die whose face changes while it animates.
 */
public class VITDicesProgressDrawable extends Drawable implements Animatable, Runnable {
    /**
     * Milliseconds each face stays up, so six faces make a full cycle of 1200 ms.
     */
    private static final long FRAME_DURATION = 200;
    /**
     * Pips of faces 1 to 6 on a 3 x 3 grid, bit row * 3 + column set where a pip shows.
     */
    private static final int[] FACES = new int[] {16, 257, 273, 325, 341, 365};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into FACES, kept in 0 to 5 by the modulo in run().
     */
    private int face = 0;
    private int alpha = 255;
    private boolean running;

    @Override public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float side = Math.min(bounds.width(), bounds.height());
        float left = bounds.centerX() - side / 2;
        float top = bounds.centerY() - side / 2;
        paint.setColor(Color.WHITE);
        // setColor replaces the alpha too, so the stored alpha has to be applied again after each
        // colour change.
        paint.setAlpha(alpha);
        // The corner radius is a sixth of the side, for example 20 px for a 120 px square centred
        // in wider bounds.
        canvas.drawRoundRect(new RectF(left, top, left + side, top + side), side / 6, side / 6, paint);
        paint.setColor(Color.BLACK);
        paint.setAlpha(alpha);
        for (int i = 0; i < 9; i++) {
            // Shift binds tighter than &, so this tests bit i alone.
            if ((FACES[face] >> i & 1) != 0) {
                // Bit i sits at column i % 3 and row i / 3, placed at quarter steps: with side
                // 120, bit 5 lands at left + 90, top + 60 with radius 12.
                canvas.drawCircle(left + side * (i % 3 + 1) / 4, top + side * (i / 3 + 1) / 4, side / 10, paint);
            }
        }
    }

    @Override public void run() {
        // Wraps from the last face back to the first.
        face = (face + 1) % FACES.length;
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DURATION);
    }

    @Override public void start() {
        // The guard keeps a second start() from queueing a second run chain that would double the
        // pace.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DURATION);
        }
    }

    @Override public void stop() {
        running = false;
        // Removes the pending run; face is kept, so a later start resumes from it.
        unscheduleSelf(this);
    }

    @Override public boolean isRunning() {
        return running;
    }

    @Override public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        public VITDicesProgressDrawable build() {
            return new VITDicesProgressDrawable();
        }
    }
}
