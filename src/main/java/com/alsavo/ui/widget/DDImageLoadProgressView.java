/*
 * Draws download progress as a faint full circle with a white arc that starts at the top and grows
 * clockwise, and the percent written in the middle. setProgress stores the value and invalidates
 * the view, so onDraw repaints with it.
 */
package com.alsavo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The progress of a picture download: a ring that fills up, with the percent in it.
 */
public class DDImageLoadProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public DDImageLoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, and the oval is inset by it so the ring stays
        // inside the view; for example, 120 px wide gives a 10 px stroke.
        float stroke = getWidth() / 12f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x66ffffff);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.WHITE);
        // The value is read as a percent: -90 starts at the top, and 50 sweeps 180 degrees.
        canvas.drawArc(oval, -90, progress * 360f / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 4f);
        // Adding a third of the text size to the centre line lowers the baseline so the digits
        // look vertically centred.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
