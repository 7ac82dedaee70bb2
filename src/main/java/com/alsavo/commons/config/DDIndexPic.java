package com.alsavo.commons.config;

import java.io.Serializable;

/** The picture of a list row: whether it shows, its size, corner radius and height/width scale. */
public class DDIndexPic implements Serializable {
    /** The row shows a picture. */
    public boolean isVisiable;
    /** A row whose content has no picture still shows the placeholder. */
    public boolean defaultIsVisiable;
    /**
     * Sizes of the 320 px design; a navigation button defaults them to 20 by 20.
     */
    public int width;
    public int height;
    public float leftTopRadius;
    public float whScale;
}
