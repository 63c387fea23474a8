package com.stone.wechatcleaner;

/**
 * The styleable arrays the custom widgets read, by the names they use (declared in res/values).
 */
public final class AppStyleables {

    public static final class CircleScanViewStyleable {
        public static final int[] CircleScanView = R.styleable.CircleScanView;
        public static final int[] InstallButton = R.styleable.InstallButton;
        public static final int[] MaskSlideView = R.styleable.MaskSlideView;
    }
}
