/*
 * The timer calls run on its own thread, so each start is posted to the host's handler instead;
 * with three animators they start 0, 150 and 300 ms after the round begins.
 */
package com.stone.wechatcleaner.activity;

import android.animation.Animator;

import java.util.List;
import java.util.TimerTask;

/** One blink round of the lens images: their animators started 150 ms apart on the main thread. */
class AnimationTask extends TimerTask {
    private final HomeActivity host;
    private final List<Animator> animators;

    AnimationTask(HomeActivity host, List<Animator> animators) {
        this.host = host;
        this.animators = animators;
    }

    @Override
    public void run() {
        for (int i = 0; i < animators.size(); i++) {
            host.handler.postDelayed(animators.get(i)::start, i * 150);
        }
    }
}
