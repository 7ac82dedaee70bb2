/*
 * Wraps Glide requests for image views, showing the placeholder while a picture loads and when it
 * fails. A url can be loaded cropped and transformed, or paired with a selected url whose bitmap
 * shows while the view is selected. Local files are keyed by url plus modification time, so a
 * rewritten file is not served from Glide's cache. The corner and blur transformations return
 * getId strings from their parameters; Glide puts these in its cache key, so equal parameters
 * share cached results.
 */
package com.alsavo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alsavo.ui.R;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;

/**
 * Image loading through Glide; a picture that has not come (or can't) shows the placeholder.
 */
public class DDImageLoader {

    public static void loadImage(Context context, String url, ImageView view) {
        loadImage(context, url, view, null);
    }

    /** Loads url into view, cropped to fill it, then changed by transform when given. */
    public static void loadImage(Context context, String url, ImageView view, Transformation<Bitmap> transform) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url)
                .placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder).dontAnimate();
        if (transform != null) {
            // CenterCrop runs first, so transform works on a bitmap already cropped to the view;
            // rounded corners then fall on the visible edges.
            request = request.bitmapTransform(new CenterCrop(context), transform);
        }
        request.into(view);
    }

    /** Shows the picture of url, and that of selectedUrl while view is selected. */
    public static void loadImage(Context context, String url, String selectedUrl, final ImageView view, Transformation<Bitmap> transform) {
        // With no selected url, a plain image without a state list is shown.
        if (TextUtils.isEmpty(selectedUrl)) {
            loadImage(context, url, view, transform);
            return;
        }
        // Cancels an earlier Glide request into this view so it cannot replace what is set below.
        Glide.clear(view);
        view.setImageResource(R.drawable.img_placeholder);
        // Shared by both callbacks, which Glide delivers on the main thread; index 0 is the normal
        // picture, 1 the selected one.
        final Bitmap[] states = new Bitmap[2];
        String[] urls = {url, selectedUrl};
        for (int i = 0; i < 2; i++) {
            final int state = i;
            BitmapRequestBuilder<String, Bitmap> request = Glide.with(context).load(urls[i]).asBitmap();
            if (transform != null) {
                request = request.transform(new CenterCrop(context), transform);
            }
            request.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    states[state] = bitmap;
                    // The drawable is set only once both bitmaps are in, whichever came first; if
                    // either fails the placeholder stays.
                    if (states[0] != null && states[1] != null) {
                        StateListDrawable drawable = new StateListDrawable();
                        // The selected state goes first because StateListDrawable uses the first
                        // matching entry, and the empty state set below matches every state.
                        drawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(view.getResources(), states[1]));
                        drawable.addState(new int[0], new BitmapDrawable(view.getResources(), states[0]));
                        view.setImageDrawable(drawable);
                    }
                }
            });
        }
    }

    /** Rounds the corners of a picture with radius px. */
    public static Transformation<Bitmap> getCornerTransform(Context context, final int radius) {
        return new BitmapTransformation(context) {
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
                // The result keeps the source's size, not outWidth by outHeight; ARGB_8888 gives
                // it an alpha channel for the transparent corners.
                Bitmap rounded = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // CLAMP shading paints each source pixel at its own position, so the round
                // rectangle draws the picture with its corners cut away.
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                new Canvas(rounded).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
                return rounded;
            }

            @Override
            public String getId() {
                // For radius 8 this is "corner8".
                return "corner" + radius;
            }
        };
    }

    /** Shows a downloaded file (a still picture or an animated GIF); url keys Glide's cache. */
    public static void loadFile(Context context, String url, ImageView view, File file) {
        // For url "a" and lastModified 1000 the signature is "a1000"; rewriting the file changes
        // it, so Glide loads the file again.
        Glide.with(context).load(file).signature(new StringSignature(url + file.lastModified())).into(view);
    }

    /**
     * Shows a blurred copy of a downloaded file: scaled down by sampling, blurred with radius, then
     * cropped to fill the view when crop is set, fitted into it otherwise.
     */
    public static void loadFileWidthBlur(Context context, String url, ImageView view, File file, int radius, int sampling, boolean crop) {
        // Crop or fit runs before the blur, so the blur works on the already resized bitmap.
        Glide.with(context).load(file).asBitmap()
                .transform(crop ? new CenterCrop(context) : new FitCenter(context), new BlurTransformation(context, radius, sampling))
                .signature(new StringSignature(url + file.lastModified()))
                .into(view);
    }

    private static class BlurTransformation extends BitmapTransformation {
        private final int radius;
        private final int sampling;

        BlurTransformation(Context context, int radius, int sampling) {
            super(context);
            this.radius = radius;
            // Zero or negative sampling becomes 1, so the divisions below never divide by zero.
            this.sampling = Math.max(1, sampling);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // A 400 by 300 source with sampling 4 gives 100 by 75; each side is at least 1 pixel.
            int w = Math.max(1, source.getWidth() / sampling);
            int h = Math.max(1, source.getHeight() / sampling);
            Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(small);
            // The scale lets the source, drawn at full size, land in the small bitmap; bitmap
            // filtering smooths the shrink.
            canvas.scale(1f / sampling, 1f / sampling);
            canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
            int[] pixels = new int[w * h];
            small.getPixels(pixels, 0, w, 0, 0, w, h);
            // The radius shrinks with the bitmap: radius 20 with sampling 4 gives 5, and is at
            // least 1 so some blur always happens.
            int r = Math.max(1, radius / sampling);
            // three box blurs in each direction come close to a gaussian blur
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, w, h, r, true);
                boxBlur(pixels, w, h, r, false);
            }
            small.setPixels(pixels, 0, w, 0, 0, w, h);
            return small;
        }

        /** Averages each pixel with its neighbours up to r away along rows or along columns. */
        private static void boxBlur(int[] pixels, int w, int h, int r, boolean rows) {
            // Rows mean h lines of w pixels, columns mean w lines of h pixels; the index below
            // maps line and position to pixels either way.
            int lines = rows ? h : w;
            int len = rows ? w : h;
            // A copy of the line is needed because pixels are overwritten in place while the
            // window still needs the old values.
            int[] line = new int[len];
            for (int l = 0; l < lines; l++) {
                for (int i = 0; i < len; i++) {
                    line[i] = pixels[rows ? l * w + i : i * w + l];
                }
                // running sums over the window [i - r, i + r], clipped to the line
                long a = 0, red = 0, green = 0, blue = 0;
                int n = 0;
                // Primes the window for position 0, pixels 0 to r; with r 2 and len 10 that is 3
                // pixels.
                for (int k = 0; k <= Math.min(len - 1, r); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    n++;
                }
                for (int i = 0; i < len; i++) {
                    // Writes each channel's average, truncated; alpha is summed after an unsigned
                    // shift so 255 is not sign-extended.
                    pixels[rows ? l * w + i : i * w + l] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (green / n) << 8 | (int) (blue / n);
                    // Slides the window one step: with r 2 at i 0, nothing leaves and pixel 3
                    // joins, giving pixels 0 to 3 with n 4 for i 1.
                    int out = i - r, in = i + r + 1;
                    if (out >= 0) {
                        int c = line[out];
                        a -= c >>> 24;
                        red -= (c >> 16) & 0xff;
                        green -= (c >> 8) & 0xff;
                        blue -= c & 0xff;
                        n--;
                    }
                    if (in < len) {
                        int c = line[in];
                        a += c >>> 24;
                        red += (c >> 16) & 0xff;
                        green += (c >> 8) & 0xff;
                        blue += c & 0xff;
                        n++;
                    }
                }
            }
        }

        @Override
        public String getId() {
            // For radius 20 and sampling 4 this is "blur20x4".
            return "blur" + radius + "x" + sampling;
        }
    }
}
