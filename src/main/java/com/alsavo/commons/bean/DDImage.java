package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * A picture of the content server: host plus filepath; a size asks the server for a scaled copy.
 */
public class DDImage implements Serializable {
    public String host;
    public String filepath;

    /**
     * A size of 0 or less is left out: (0, 200) gives host+filepath?h=200, (100, 200) gives
     * ?w=100&h=200.
     */
    public String getImageUrl(int width, int height) {
        String url = toString();
        if (width > 0) {
            url += "?w=" + width;
        }
        if (height > 0) {
            url += (width > 0 ? "&" : "?") + "h=" + height;
        }
        return url;
    }

    public String getImageUrl(int width) {
        return getImageUrl(width, 0);
    }

    @Override
    public String toString() {
        // A missing host or filepath counts as empty, so neither prints as "null".
        return (host == null ? "" : host) + (filepath == null ? "" : filepath);
    }
}
