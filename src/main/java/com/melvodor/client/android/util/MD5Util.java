/*
 * Both MD5 overloads end in the two-argument one, which hashes the UTF-8 bytes of s and writes
 * each digest byte as two hex digits from the table that upperCase picks.
 */
package com.melvodor.client.android.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string's UTF-8 bytes as 32 hex digits.
 */
public class MD5Util {

    private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();
    private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();

    /**
     * Lower-case hex, e.g. "abc" gives "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String MD5(String s) {
        return MD5(s, false);
    }

    /**
     * Hex digest; upperCase chooses "900150983CD24FB0D6963F7D28E17F72" over the lower-case form.
     */
    public static String MD5(String s, boolean upperCase) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            char[] hex = upperCase ? HEX_UPPER : HEX_LOWER;
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask strips sign extension: byte 0x90 is -112, which shifts to -7, and -7 &
                // 0x0f is 9, giving the leading '9' of "90...".
                out[i * 2] = hex[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = hex[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5 and UTF-8, so these rethrows are unchecked and spare
            // callers a try/catch; a null s throws NullPointerException.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
