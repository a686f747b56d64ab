/*
 * Stand-in for the FlurryAgent analytics class (com.flurry.android) because no package registry
 * serves that SDK and its analytics service cannot be reached from here. Only the calls that
 * BasicActivity and UtilLog make are here. Each one does nothing visible.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setUserId(String userId) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
    }
}
