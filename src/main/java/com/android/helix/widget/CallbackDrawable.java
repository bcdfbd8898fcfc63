/*
 * A Drawable that hands its drawing to a callback. draw wraps the current bounds in a new RectF
 * and passes it, with one shared anti-aliased Paint, to the callback. setAlpha and setColorFilter
 * change that same Paint, so they affect whatever the callback draws with it. drawCloseIcon is a
 * ready-made callback body for a close X.
 */
package com.android.helix.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A drawable that hands its canvas, bounds and paint to a callback.
 */
public class CallbackDrawable extends Drawable {

    private final DrawCallback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface DrawCallback {

        void onDraw(Canvas canvas, RectF rect, Paint paint);

    }

    public CallbackDrawable(DrawCallback callback) {
        this.callback = callback;
    }

    /**
     * Draws an X of two stroked diagonals inside the rect.
     */
    public static void drawCloseIcon(Canvas canvas, RectF rect, Paint paint, int radius, String color) {
        // These settings stay on the passed paint after the call, so later draws with it are
        // stroked too.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor(color));
        // The lines are pulled in by half the stroke width so the round caps stay inside the rect;
        // with radius 4 on a 0..40 rect, each diagonal runs from 2 to 38.
        float inset = radius / 2f;
        canvas.drawLine(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset, paint);
        canvas.drawLine(rect.right - inset, rect.top + inset, rect.left + inset, rect.bottom - inset, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        // With a null callback nothing is drawn.
        if (callback != null) {
            callback.onDraw(canvas, new RectF(getBounds()), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the callback draws.
        return PixelFormat.TRANSLUCENT;
    }

}
