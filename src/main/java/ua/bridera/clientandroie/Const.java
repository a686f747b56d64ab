/*
 * Holds the server URLs and build flags, all fixed when the class initializes, plus one shared
 * timestamp formatter. Each URL is the server base with a path appended, so changing the system
 * property after the class has loaded has no effect. The flags turn on only when the property text
 * is "true", ignoring case.
 */
package ua.bridera.clientandroie;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Build settings. The server address and the build flags are read once from system properties:
 * clientandroie.server (default http://127.0.0.1:8080, no trailing slash), clientandroie.test and
 * clientandroie.geo (both false by default, the public build).
 */
public final class Const {

    /**
     * There are no instances; only the static members are used.
     */
    private Const() {
    }

    private static final String SERVER = System.getProperty("clientandroie.server", "http://127.0.0.1:8080");

    public static final String URL_LOGIN = SERVER + "/login";
    public static final String URL_OPERATION = SERVER + "/operation";
    // Prefixes: a logo name or a catalogue name is appended.
    public static final String URL_LOGO = SERVER + "/logo/";
    public static final String URL_AUTOCOMPLETE = SERVER + "/autocomplete/";

    /**
     * parseBoolean gives true only for "true" in any letter case, so "1" or "yes" leave the flag
     * off.
     */
    public static final boolean TEST_VER = Boolean.parseBoolean(System.getProperty("clientandroie.test", "false"));
    public static final boolean NEED_GEO = Boolean.parseBoolean(System.getProperty("clientandroie.geo", "false"));

    public static final String FLURRY_KEY = "FLURRY_KEY";

    /**
     * Timestamps with milliseconds (they are the keys of the history entries). Formatting is
     * synchronized, because one instance is shared by all threads.
     */
    public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US) {
        // DateFormat.format(Date) delegates to this three-argument method, so the usual
        // one-argument call also takes the lock.
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }
    };
}
