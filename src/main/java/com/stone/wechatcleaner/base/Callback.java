/*
 * Two hooks with no arguments, one for each outcome; no result or error is passed along.
 */
package com.stone.wechatcleaner.base;

/**
 * The two outcomes a presenter is told about.
 */
public interface Callback {
    void onSuccess();

    void onFailure();
}
