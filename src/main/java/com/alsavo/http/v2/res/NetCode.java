package com.alsavo.http.v2.res;

/** Why a request to the content server failed, as a message to show. */
public class NetCode {
    /**
     * The only field: this failure carries no HTTP status.
     */
    public String msg;

    public NetCode(String msg) {
        this.msg = msg;
    }
}
