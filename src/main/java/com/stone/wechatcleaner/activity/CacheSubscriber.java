/*
 * Subscribes to the merged loaders with unbounded demand and ignores their values; only the
 * completion signal matters.
 */
package com.stone.wechatcleaner.activity;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/** Waits for the six merged loaders; when all are done HomeActivity builds the result. */
class CacheSubscriber implements Subscriber<Object> {
    private final HomeActivity host;

    CacheSubscriber(HomeActivity host) {
        this.host = host;
    }

    @Override
    public void onSubscribe(Subscription s) {
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(Object o) {
    }

    @Override
    public void onError(Throwable t) {
        // After an error onComplete never comes, so the result is not built; the error is only
        // printed.
        t.printStackTrace();
    }

    @Override
    public void onComplete() {
        host.onScanFinished();
    }
}
