/*
 * Draws an ImageView's picture through drawMatrix, which is baseMatrix followed by suppMatrix: the
 * first fits the drawable centred in the view, the second holds the user's zoom and pan. Touch
 * events feed both detectors, whose callbacks change suppMatrix and then call checkAndApply to
 * pull the picture back over the view and set the matrix. update, run for a new drawable and for
 * each size change, refits and clears any zoom.
 */
package com.alsavo.ui.zoomview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom for an ImageView: the picture fits the view, a pinch zooms it up to MAX_SCALE, a drag moves
 * a zoomed picture within its bounds; taps and long presses are passed on. Single taps take turns
 * asking to hide and to show the screen's bars, hide first.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MAX_SCALE = 3f;

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnViewTapListener tapListener;
    private OnImageViewShowListener showListener;
    private OnImageViewHideListener hideListener;
    /**
     * Starts true, so the first single tap asks to hide.
     */
    private boolean barsShown = true;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
        view.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Without true here the detector reports no tap, scroll or long press for the
                // gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(imageView, e.getX(), e.getY());
                }
                // Flipped first: the first tap turns true to false and calls hide, the next calls
                // show; a missing listener skips its call but the flag still flips.
                barsShown = !barsShown;
                if (barsShown && showListener != null) {
                    showListener.show();
                } else if (!barsShown && hideListener != null) {
                    hideListener.hide();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                imageView.performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the previous position minus the current one, so negating them
                // moves the picture with the finger.
                suppMatrix.postTranslate(-dx, -dy);
                checkAndApply();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Keeps the result within 1 to MAX_SCALE: at scale 2.5 a factor 1.5 becomes 1.2,
                // reaching 3; at 1.2 a factor 0.5 becomes about 0.83, reaching 1.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndApply();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    public void setOnImageViewShowListener(OnImageViewShowListener listener) {
        showListener = listener;
    }

    public void setOnImageViewHideListener(OnImageViewHideListener listener) {
        hideListener = listener;
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // suppMatrix only ever gets uniform scales and translations, so the x scale is the zoom, 1
        // meaning fitted.
        return values[Matrix.MSCALE_X];
    }

    public void zoomTo(float scale, float focalX, float focalY) {
        // setScale replaces the whole matrix, dropping any pan, and scale is used without
        // onScale's bounds.
        suppMatrix.setScale(scale, scale, focalX, focalY);
        checkAndApply();
    }

    /** Fits the picture into the view again, unzoomed; after a new picture or a new size. */
    public void update() {
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth(), vh = imageView.getHeight();
        baseMatrix.reset();
        // Width 0 before the first layout leaves baseMatrix as identity. CENTER keeps the ratio: a
        // 200x100 picture in a 400x400 view scales by 2 to 400x200 and moves down 100.
        if (d != null && vw > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        checkAndApply();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // a zoomed picture keeps the drag; unzoomed, a pager around it may page
        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        // Only a change of width or height refits; a move at the same size keeps the zoom.
        if (r - l != or - ol || b - t != ob - ot) {
            update();
        }
    }

    /** Keeps the zoomed picture over the view (centred where it is smaller) and shows it. */
    private void checkAndApply() {
        Drawable d = imageView.getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            suppMatrix.postTranslate(shift(rect.left, rect.right, imageView.getWidth()),
                    shift(rect.top, rect.bottom, imageView.getHeight()));
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * A picture no larger than size is centred: start 100, end 400, size 400 gives -50. A larger
     * one only closes a gap: start 20, end 820 gives -20; start -500, end 300 gives 100; start
     * -100, end 700 gives 0.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
