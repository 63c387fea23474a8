/*
 * Gathers files and turns them into result entities. accountFiles walks one sub-folder in each
 * 32-character account folder, and rootFiles walks one sub-folder of the chat app's root; both
 * report bytes to the listener folder by folder. wholeCache turns all files into one checked
 * entity. grid and list sort the files newest first through byDay, which splits them into day
 * groups with one header each and adds their sizes into the entity's sum.
 */
package com.stone.wechatcleaner.task;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.application.WeChatCleaner;
import com.stone.wechatcleaner.entity.CacheEntity;
import com.stone.wechatcleaner.entity.GridEntity;
import com.stone.wechatcleaner.entity.HeaderEntity;
import com.stone.wechatcleaner.entity.ListEntity;
import com.stone.wechatcleaner.entity.MediaEntity;
import com.stone.wechatcleaner.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * What the six loaders share: the chat app keeps one folder per account (32 letters or digits)
 * under tencent/MicroMsg; a loader walks one kind of sub-folder in each of them, reports the bytes
 * it finds folder by folder, and builds the entity that the result list shows.
 */
class CacheLoader {
    /**
     * Accepts every plain file; walk never passes folders to the filter, so in practice everything
     * it finds is kept.
     */
    static final FileFilter ALL = File::isFile;

    /** The plain files that pass filter under every account folder's sub folder. */
    static List<File> accountFiles(String sub, FileFilter filter, ProgressListener listener) {
        List<File> files = new ArrayList<>();
        File wechatDir = FileUtils.getWechatDir();
        // Only folders whose name is exactly 32 ASCII letters or digits count as accounts; a
        // missing root, or a root that cannot be listed, gives an empty list.
        File[] accounts = wechatDir == null ? null : wechatDir.listFiles(f -> f.isDirectory() && f.getName().matches("[0-9a-zA-Z]{32}"));
        if (accounts != null) {
            for (File account : accounts) {
                walk(new File(account, sub), filter, files, listener);
            }
        }
        return files;
    }

    static List<File> rootFiles(String sub, FileFilter filter, ProgressListener listener) {
        List<File> files = new ArrayList<>();
        File wechatDir = FileUtils.getWechatDir();
        if (wechatDir != null) {
            walk(new File(wechatDir, sub), filter, files, listener);
        }
        return files;
    }

    private static void walk(File dir, FileFilter filter, List<File> out, ProgressListener listener) {
        // listFiles gives null for a folder that is missing or cannot be read, and that ends the
        // branch without error.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Counts only this folder's own matching files; each sub-folder reports its own bytes in
        // its own call, so the listener's calls add up to the total once each.
        long found = 0;
        for (File child : children) {
            if (child.isDirectory()) {
                walk(child, filter, out, listener);
            } else if (filter.accept(child)) {
                out.add(child);
                found += child.length();
            }
        }
        // A folder with nothing matching sends no progress call.
        if (found > 0 && listener != null) {
            listener.onProgress(found);
        }
    }

    static String title(int index) {
        // index picks one title from the childern_title array resource; an index past the end of
        // the array throws.
        return WeChatCleaner.getAppContext().getResources().getStringArray(R.array.childern_title)[index];
    }

    /** A cache deleted as a whole: checked from the start. */
    static CacheEntity wholeCache(int titleIndex, List<File> files) {
        CacheEntity entity = new CacheEntity();
        entity.title = title(titleIndex);
        entity.fileList = files;
        for (File file : files) {
            entity.sum += file.length();
        }
        entity.isChecked = true;
        // Everything starts selected, so the selected sum equals the full sum.
        entity.selectedSum = entity.sum;
        return entity;
    }

    static MediaEntity media(File file, int type) {
        MediaEntity media = new MediaEntity();
        media.path = file.getAbsolutePath();
        media.fileName = file.getName();
        media.length = file.length();
        media.mediaType = type;
        // This day text is both the shown date and the grouping key; it uses the device's time
        // zone.
        media.lastModified = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(file.lastModified()));
        return media;
    }

    /** Media of one type, newest first, in groups of one day each (header n = group n). */
    static List<List<MediaEntity>> byDay(List<File> files, int type, CacheEntity entity, List<HeaderEntity> headers) {
        // Sorts the caller's list in place, newest first, so each day's files sit next to each
        // other.
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<List<MediaEntity>> groups = new ArrayList<>();
        for (File file : files) {
            MediaEntity media = media(file, type);
            // A new group opens whenever the day differs from the last header. For example, days
            // D, D, E give two headers and groups of two and one. headers must start empty, or
            // header n no longer matches group n.
            if (groups.isEmpty() || !headers.get(headers.size() - 1).title.equals(media.lastModified)) {
                headers.add(new HeaderEntity(media.lastModified, false, true));
                groups.add(new ArrayList<>());
            }
            groups.get(groups.size() - 1).add(media);
            // Adds to whatever sum the entity already holds; grid and list both pass a new entity.
            entity.sum += media.length;
        }
        // groupType and childrenType are set even when no file was found.
        entity.groupType = 1;
        entity.childrenType = type;
        return groups;
    }

    static GridEntity grid(int titleIndex, int type, List<File> files) {
        GridEntity entity = new GridEntity();
        entity.title = title(titleIndex);
        entity.headerEntityList = new ArrayList<>();
        entity.sortedTreeMap = new TreeMap<>();
        List<List<MediaEntity>> groups = byDay(files, type, entity, entity.headerEntityList);
        for (int i = 0; i < groups.size(); i++) {
            // The keys 0, 1, 2 and so on follow group order, so the TreeMap iterates from the
            // newest day.
            entity.sortedTreeMap.put((long) i, groups.get(i));
        }
        return entity;
    }

    static ListEntity list(int titleIndex, int type, List<File> files) {
        ListEntity entity = new ListEntity();
        entity.title = title(titleIndex);
        entity.headerEntityList = new ArrayList<>();
        entity.mediaEntityList = new ArrayList<>();
        entity.sectionFlag = new ArrayList<>();
        List<List<MediaEntity>> groups = byDay(files, type, entity, entity.headerEntityList);
        for (int i = 0; i < groups.size(); i++) {
            for (MediaEntity media : groups.get(i)) {
                entity.mediaEntityList.add(media);
                // sectionFlag runs parallel to mediaEntityList: entry k holds the group and header
                // index of media k, so groups of two and one give [0, 0, 1].
                entity.sectionFlag.add(i);
            }
        }
        return entity;
    }
}
