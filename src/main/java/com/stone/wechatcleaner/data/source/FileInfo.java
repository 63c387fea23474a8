package com.stone.wechatcleaner.data.source;

import java.io.File;

public class FileInfo {

    public String fileName;
    public String filePath;
    public long size;
    public long modifiedTime;
    public long batchCount;
    public boolean batch;

    public FileInfo() {

    }

    /**
     * Snapshot taken at construction time. batchCount starts at 0 and batch starts false.
     */
    FileInfo(File file) {
        this.fileName = file.getName();
        this.filePath = file.getAbsolutePath();
        this.size = file.length();
        this.modifiedTime = file.lastModified();
    }
}
