package com.b.a.a;

/**
 * Stand-in for the ad-config SDK's callback (an ad service, not rebuilt): a(code, message) on
 * failure, a(json) with the config reply.
 */
public interface i {
    void a(int errorCode, String errorMessage);

    void a(String response);
}
