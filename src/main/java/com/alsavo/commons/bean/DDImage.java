package com.alsavo.commons.bean;

import java.io.Serializable;

/**
 * A picture of the content server: host plus filepath; a size asks the server for a scaled copy.
 */
public class DDImage implements Serializable {
    public String host;
    public String filepath;

    public String getImageUrl(int width, int height) {
        String url = toString();
        return width > 0 && height > 0 ? url + "?w=" + width + "&h=" + height : url;
    }

    @Override
    public String toString() {
        return (host == null ? "" : host) + (filepath == null ? "" : filepath);
    }
}
