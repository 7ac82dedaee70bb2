package com.alsavo.http;

/**
 * Why a request failed: the HTTP status (or -1 when no answer came) and a message.
 */
public class NetCode {
    /**
     * -1 when no HTTP status came back, as DDHttp reports failures.
     */
    public int code;
    public String msg;

    public NetCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
