package com.alsavo.commons.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.io.Serializable;

/** A colour of the config: "#rrggbb" and an alpha from 0 to 1. */
public class DDColor implements Serializable {
    public String color;
    public float alpha = 1;

    public int getColor() {
        // Alpha 0..1 becomes the top byte 0..255: alpha 0.5 gives 128, so "#ff0000" becomes
        // 0x80ff0000.
        return (Math.round(alpha * 255) << 24) | (getNoAlphaColor() & 0xffffff);
    }

    public int getNoAlphaColor() {
        // Forces full alpha even for "#aarrggbb"; throws when parseColor can't read the colour.
        return Color.parseColor(color) | 0xff000000;
    }

    public Drawable getDrawable(Context context) {
        return getDrawable(context, null, 0, 0);
    }

    /** A shape filled with this colour, with a stroke of strokeColor when given, and round corners. */
    public Drawable getDrawable(Context context, DDColor strokeColor, int strokeWidth, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColor());
        if (strokeColor != null && strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor.getColor());
        }
        // A radius of 0 gives square corners.
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
