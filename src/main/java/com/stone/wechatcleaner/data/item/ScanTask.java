/*
 * Pairs a scan Observable with a group index and a fresh list for the FileInfo entries it emits;
 * finished and bytesScanned start false and 0 for callers to update.
 */
package com.stone.wechatcleaner.data.item;

import io.reactivex.Observable;

import com.stone.wechatcleaner.data.source.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class ScanTask {

    public final Observable<FileInfo> observable;
    public final int groupIndex;
    public final List<FileInfo> scannedFiles;
    public boolean finished;
    public long bytesScanned;

    public ScanTask(Observable<FileInfo> observable, int groupIndex) {
        this.observable = observable;
        this.groupIndex = groupIndex;
        scannedFiles = new ArrayList<>();
    }
}
