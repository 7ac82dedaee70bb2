package com.alsavo.commons.v2.bean;

import com.alsavo.commons.bean.DDImage;

/** One picture of a photo content, with its description. */
public class DDPhotoBean extends DDImage {
    /**
     * Read by getPhotos together with the host and filepath of DDImage.
     */
    public String brief;
}
