package com.stone.wechatcleaner.data.item;

import a.a.c_2;

import com.stone.wechatcleaner.data.source.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * State for one scan. scannedFiles starts empty for each task, finished starts false and
 * bytesScanned starts at 0.
 */
public class ScanTask {

    public final c_2<FileInfo> observable;
    public final int groupIndex;
    public final List<FileInfo> scannedFiles;
    public boolean finished;
    public long bytesScanned;

    public ScanTask(c_2<FileInfo> observable, int groupIndex) {
        this.observable = observable;
        this.groupIndex = groupIndex;
        scannedFiles = new ArrayList<>();
    }
}
