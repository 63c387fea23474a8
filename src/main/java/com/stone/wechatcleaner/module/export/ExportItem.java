/*
 * Wraps one file with mutable selection, playing and paused flags.
 */
package com.stone.wechatcleaner.module.export;

import java.io.File;

class ExportItem {
    public final File file;
    boolean selected;
    boolean playing;
    boolean paused;

    ExportItem(File file) {
        this.file = file;
    }
}
