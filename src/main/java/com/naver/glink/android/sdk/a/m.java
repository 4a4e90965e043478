/*
 * Two static helpers that mirror each other. a percent-encodes each string as UTF-8 so that a
 * comma inside a value becomes %2C and can no longer be taken for a separator. b reverses that.
 * Each builds a new list and leaves its input as it is; a null list fails in the loop.
 */
package com.naver.glink.android.sdk.a;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * URL-encodes strings so that a list of them can be joined with commas and split again.
 */
public class m {

    public static List<String> a(List<String> values) {
        List<String> encoded = new ArrayList<>();
        try {
            for (String value : values) {
                // Example: "shield, gold" becomes "shield%2C+gold", with the comma as %2C and the
                // space as +.
                encoded.add(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this wraps a checked
            // exception that callers would otherwise have to declare.
            throw new IllegalStateException(e);
        }
        return encoded;
    }

    public static List<String> b(List<String> values) {
        List<String> decoded = new ArrayList<>();
        try {
            for (String value : values) {
                // Turns + back into a space and %2C back into a comma; a broken % sequence throws
                // IllegalArgumentException from URLDecoder.
                decoded.add(URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return decoded;
    }
}
