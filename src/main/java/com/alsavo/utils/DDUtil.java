package com.alsavo.utils;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DDUtil {

    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    public static String md5(String s) {
        try {
            // MD5 and UTF-8 are always present on Java, so the catch only wraps the checked
            // exceptions.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff turns a negative byte into 0 to 255, so -1 becomes "ff" and 15
                // becomes "0f".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The integer in s, 0 when s holds none. */
    public static int parseInt(String s) {
        try {
            // Trimming accepts " 42 ". Null, "4.5" and numbers beyond the int range all give 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** True for null, blank or "null" text: a value the server did not give. */
    public static boolean isInValid(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    /**
     * Epoch ms of an ISO 8601 time such as 2030-01-01T08:00:00+08:00 (or ...Z, or with no zone:
     * local time); 0 when it is none.
     */
    public static long coverIso8601ToLong(String iso8601) {
        if (isInValid(iso8601)) {
            return 0;
        }
        // Fractions of a second are dropped, since the patterns have none.
        // "2030-01-01T08:00:00.500Z" becomes "2030-01-01T08:00:00+0000".
        String s = iso8601.trim().replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000");
        // +08:00 -> +0800, as the "Z" pattern reads it
        s = s.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        boolean zoned = s.matches(".*[+-]\\d{4}$");
        try {
            // Locale.US keeps the digits the same in every locale. Without a zone, the device's
            // default time zone applies.
            return new SimpleDateFormat(zoned ? "yyyy-MM-dd'T'HH:mm:ssZ" : "yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
