/*
 * cleanGrid and cleanList gather the checked items, then share run, which calls delete and, only
 * when a callback is given, later runs the rebuild lambda and finish on the main thread. delete
 * narrows the gathered list in place, so the rebuild and the sum changes count only files that
 * really went away. The entity's collections are cleared and refilled rather than replaced, so
 * anything holding those same list objects sees the new contents.
 */
package com.stone.wechatcleaner.util;

import android.os.Handler;
import android.os.Looper;

import com.stone.wechatcleaner.entity.CacheEntity;
import com.stone.wechatcleaner.entity.GridEntity;
import com.stone.wechatcleaner.entity.HeaderEntity;
import com.stone.wechatcleaner.entity.ListEntity;
import com.stone.wechatcleaner.entity.MediaEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.schedulers.Schedulers;

/**
 * Deletes the checked files of a grid or list entity. With a callback the files are deleted on a
 * background thread, then the entity drops them (groups and headers renumbered 0..n-1, sums
 * lowered) on the main thread, where the callback runs. Without one (HomeActivity, already on a
 * background thread) the files are deleted at once and the entity keeps its totals, which the
 * chart page shows.
 */
public class CleanTasks {

    public interface Callback {
        void onCleanFinished();
    }

    /**
     * Groups are keyed by position and headerEntityList holds one header per group in the same
     * order, which the i++ lookup relies on. Groups 0, 1, 2 with group 1 emptied become groups 0
     * and 1, carrying the old headers 0 and 2.
     */
    public static void cleanGrid(final GridEntity entity, Callback cb) {
        List<MediaEntity> checked = new ArrayList<>();
        for (List<MediaEntity> group : entity.sortedTreeMap.values()) {
            collectChecked(group, checked);
        }
        run(checked, cb, () -> {
            TreeMap<Long, List<MediaEntity>> groups = new TreeMap<>();
            List<HeaderEntity> headers = new ArrayList<>();
            int i = 0;
            for (Map.Entry<Long, List<MediaEntity>> entry : entity.sortedTreeMap.entrySet()) {
                List<MediaEntity> group = entry.getValue();
                // By now checked holds only items whose files are gone, because delete ran before
                // this lambda.
                group.removeAll(checked);
                HeaderEntity header = entity.headerEntityList.get(i++);
                if (!group.isEmpty()) {
                    // The group's checked items are gone, so its header check mark no longer
                    // applies.
                    header.isHeaderChecked = false;
                    // The key is the count of headers kept so far, which renumbers the groups
                    // 0..n-1 in their old order.
                    groups.put((long) headers.size(), group);
                    headers.add(header);
                }
            }
            entity.sortedTreeMap.clear();
            entity.sortedTreeMap.putAll(groups);
            finish(entity, entity.headerEntityList, headers, checked);
        });
    }

    /**
     * sectionFlag[i] is the header index of mediaEntityList[i]. Flags [0,0,1,2,2] with both rows
     * of section 1 deleted become [0,0,1,1], with the old headers 0 and 2.
     */
    public static void cleanList(final ListEntity entity, Callback cb) {
        List<MediaEntity> checked = new ArrayList<>();
        collectChecked(entity.mediaEntityList, checked);
        run(checked, cb, () -> {
            List<MediaEntity> media = new ArrayList<>();
            List<Integer> flags = new ArrayList<>();
            List<HeaderEntity> headers = new ArrayList<>();
            int lastFlag = -1;
            for (int i = 0; i < entity.mediaEntityList.size(); i++) {
                MediaEntity item = entity.mediaEntityList.get(i);
                if (checked.contains(item)) {
                    continue;
                }
                int flag = entity.sectionFlag.get(i);
                // Rows of one section must be adjacent: a header is added each time the flag
                // differs from that of the previous kept row.
                if (flag != lastFlag) {
                    lastFlag = flag;
                    HeaderEntity header = entity.headerEntityList.get(flag);
                    header.isHeaderChecked = false;
                    headers.add(header);
                }
                media.add(item);
                // Points the row at the header just added or at the current one, giving new flags
                // 0..n-1.
                flags.add(headers.size() - 1);
            }
            entity.mediaEntityList.clear();
            entity.mediaEntityList.addAll(media);
            entity.sectionFlag.clear();
            entity.sectionFlag.addAll(flags);
            finish(entity, entity.headerEntityList, headers, checked);
        });
    }

    private static void collectChecked(List<MediaEntity> from, List<MediaEntity> to) {
        for (MediaEntity item : from) {
            if (item.isChecked) {
                to.add(item);
            }
        }
    }

    /**
     * With no callback, apply never runs, so the entity keeps its items and sums.
     */
    private static void run(List<MediaEntity> checked, Callback cb, Runnable apply) {
        if (cb == null) {
            delete(checked);
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        Schedulers.io().scheduleDirect(() -> {
            delete(checked);
            // apply and the callback run in one posted Runnable, so the entity is already rebuilt
            // when onCleanFinished is called.
            main.post(() -> {
                apply.run();
                cb.onCleanFinished();
            });
        });
    }

    /** Deletes each file (and a video's thumbnail); what could not be deleted leaves the list. */
    private static void delete(List<MediaEntity> checked) {
        List<MediaEntity> kept = new ArrayList<>();
        for (MediaEntity item : checked) {
            File file = new File(item.path);
            // A file that no longer exists counts as deleted; only a failed delete keeps the item.
            // The thumbnail is removed only once the main file is gone, and its own result is
            // ignored.
            if (file.exists() && !file.delete()) {
                kept.add(item);
            } else if (item.attachmentPath != null) {
                new File(item.attachmentPath).delete();
            }
        }
        // Narrows the caller's list in place; the apply lambda captured this same list.
        checked.removeAll(kept);
    }

    /**
     * Both sums drop by every deleted item's length: sum 10 MB and selectedSum 3 MB, after
     * deleting 3 MB of files, become 7 MB and 0.
     */
    private static void finish(CacheEntity entity, List<HeaderEntity> headerList, List<HeaderEntity> kept, List<MediaEntity> deleted) {
        headerList.clear();
        headerList.addAll(kept);
        for (MediaEntity item : deleted) {
            entity.sum -= item.length;
            entity.selectedSum -= item.length;
        }
        entity.isChecked = false;
    }
}
