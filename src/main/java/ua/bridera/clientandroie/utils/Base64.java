/*
 * Wraps the platform decoder so malformed input surfaces as a checked IOException, with the
 * original IllegalArgumentException kept as its cause.
 */
package ua.bridera.clientandroie.utils;

import java.io.IOException;

/**
 * Decodes standard Base64 text (line breaks allowed).
 */
public class Base64 {

    public static byte[] decode(String s) throws IOException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad Base64 text", e);
        }
    }
}
