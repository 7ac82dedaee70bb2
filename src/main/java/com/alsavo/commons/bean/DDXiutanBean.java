package com.alsavo.commons.bean;

import java.util.ArrayList;

/**
 * The video-address service's answer for a video page: per video, the encrypted parts of its
 * address, which joined after decryption give the address.
 */
public class DDXiutanBean {
    /**
     * One inner list per video; each string is one encrypted part.
     */
    public ArrayList<ArrayList<String>> download;
}
