package com.b.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad-config SDK's entry point (an ad service, not rebuilt). No server is asked:
 * every request answers the failure callback, unless a test has handed a reply for that spot id
 * through {@link #setReplyForTest}; then the reply is handed to the success callback.
 */
public class g {
    public static final int ERROR_NO_SERVICE = -1;
    private static final Map<String, String> replies = new HashMap<>();

    /** Called only by tests: the reply the next requests for spotId get (null removes it). */
    public static synchronized void setReplyForTest(String spotId, String json) {
        if (json == null) {
            replies.remove(spotId);
        } else {
            replies.put(spotId, json);
        }
    }

    public static void a(h request, i callback) {
        String reply;
        synchronized (g.class) {
            reply = replies.get(request.spotId);
        }
        if (reply != null) {
            callback.a(reply);
        } else {
            callback.a(ERROR_NO_SERVICE, "ad-config service not available");
        }
    }
}
