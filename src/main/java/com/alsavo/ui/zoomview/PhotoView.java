/*
 * An ImageView that hands zooming, dragging and taps to a PhotoViewAttacher created in its
 * constructor; the listener setters and zoomTo only forward to it, and every new drawable makes
 * the attacher fit the picture afresh.
 */
package com.alsavo.ui.zoomview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed and moved (see PhotoViewAttacher).
 */
public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can call setImageDrawable, for a src attribute, before
        // attacher is assigned, so the field may still be null here.
        if (attacher != null) {
            attacher.update();
        }
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    public void setOnImageViewShowListener(OnImageViewShowListener listener) {
        attacher.setOnImageViewShowListener(listener);
    }

    public void setOnImageViewHideListener(OnImageViewHideListener listener) {
        attacher.setOnImageViewHideListener(listener);
    }

    public void zoomTo(float scale, float focalX, float focalY) {
        attacher.zoomTo(scale, focalX, focalY);
    }
}
