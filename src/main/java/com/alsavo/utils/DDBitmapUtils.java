/*
 * Decodes a drawable resource into a bitmap, and makes a filtered copy of a bitmap stretched to an
 * exact width and height.
 */
package com.alsavo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class DDBitmapUtils {

    public static Bitmap getResouceBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap scaleImg(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
