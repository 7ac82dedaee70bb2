package com.alsavo.http;

/** Builds a URL from a host and the parts added to it in turn. */
public class DDUrlBuilder {
    private final StringBuilder url;

    public DDUrlBuilder(String host) {
        url = new StringBuilder(host);
    }

    /**
     * Appended as is: no separator or encoding is added between parts.
     */
    public DDUrlBuilder add(String part) {
        url.append(part);
        return this;
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
