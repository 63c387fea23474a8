/*
 * Runs nine file scanners in parallel on io threads but shows only one group at a time. The shown
 * task is the one whose groupIndex equals 9 minus the number of active tasks, and its files go
 * straight to the list through addToGroupRow. Files from the other tasks wait in that task's
 * scannedFiles and reach the list as one batch when the task's turn comes. Every file is also
 * sorted into per-group age buckets in TimeGroups.groups. prepareTask, runTaskQueue and stop move
 * the queue on until it empties and finishScan runs. setItemSelected and deleteSelected then
 * change the selection and remove the selected files.
 */
package com.stone.wechatcleaner.module.home;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.umeng.analytics.MobclickAgent;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.App;
import com.stone.wechatcleaner.base.util.DensityUtil;
import com.stone.wechatcleaner.base.util.PrefUtil;
import com.stone.wechatcleaner.data.item.ChildItem;
import com.stone.wechatcleaner.data.item.FileItem;
import com.stone.wechatcleaner.data.item.ScanTask;
import com.stone.wechatcleaner.data.item.TimeGroups;
import com.stone.wechatcleaner.data.item.TimeHeaderItem;
import com.stone.wechatcleaner.data.source.FileInfo;
import com.stone.wechatcleaner.data.source.JunkScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HomePresenterImpl implements HomeContract.HomePresenter {

    private final HomeContract.HomeView view;
    private final TimeGroups cleanData;
    private final HomeItemBuilder itemBuilder;
    /**
     * Unfinished tasks in groupIndex order. The head is the shown group, and the list size gives
     * its index: 9 tasks show index 0, and after one is removed 8 tasks show index 1.
     */
    private List<ScanTask> activeTasks;
    /**
     * Keeps every task, even after it leaves activeTasks, so stop can mark them all finished.
     */
    private List<ScanTask> allTasks;
    private CompositeDisposable disposables;
    /**
     * Set only by stop and never cleared. Once true, runTaskQueue steps after the first run
     * without a pause, and trackResult reports a manual finish.
     */
    private boolean isManualFinish;

    HomePresenterImpl(HomeContract.HomeView view) {
        this.view = view;
        cleanData = TimeGroups.getInstance();
        itemBuilder = new HomeItemBuilder();
        // Clears the builder's header references so the first file of this scan adds its headers.
        itemBuilder.reset();
    }

    /**
     * Called from onComplete or onError on an io thread. A task that finishes out of turn is only
     * marked here, and runTaskQueue picks it up once it reaches the head.
     */
    private void prepareTask(ScanTask task) {
        task.finished = true;
        // only the task whose group is currently shown moves the queue on
        if (task.groupIndex == 9 - activeTasks.size()) {
            DensityUtil.runOnMainThread(this::showFirstProgress);
            // A task that found any bytes waits 1000 ms before the queue moves on. One that found
            // none moves on at once.
            runTaskQueue(task, task.bytesScanned > 0);
        }
    }

    /**
     * The lock covers only scheduling. The timer body runs later on RxJava's computation
     * scheduler, outside this lock.
     */
    private synchronized void runTaskQueue(ScanTask task, boolean needDelay) {
        disposables.add(Observable.timer(needDelay ? 1000L : 0L, TimeUnit.MILLISECONDS).subscribe(t -> {
            // Drops the finished group's empty age buckets before the task leaves the queue.
            removeEmptyGroups(task.groupIndex);
            // Removing the head moves the shown index on by one. From then on handleFile sends the
            // next task's files straight to the list.
            activeTasks.remove(task);
            if (activeTasks.size() == 0) {
                finishScan();
                return;
            }
            ScanTask nextTask = activeTasks.get(0);
            if (nextTask != null) {
                // Flushes before checking finished, so queued files appear even for a task that
                // already completed.
                flushPendingFiles(nextTask);
                // An unfinished next task is left alone. Its own onComplete calls prepareTask,
                // which passes the index test now that the task is at the head.
                if (nextTask.finished) {
                    DensityUtil.runOnMainThread(this::showFirstProgress);
                    // The pause before the next task is removed depends on the task after it. For
                    // example, if activeTasks holds tasks 5 and 6 and task 6 has bytesScanned 0,
                    // task 5 leaves at once.
                    runTaskQueue(nextTask, !(isManualFinish || activeTasks.size() == 1
                                             || activeTasks.get(1).bytesScanned == 0));
                }
            }
        }));
    }

    /**
     * Only called on the main thread. Adds the file to items.get(1), the shown group. For example,
     * a flushed batch of 3 files totalling 5000 bytes adds 5000 to totalSize and 3 to fileCount.
     */
    private void accumulateFile(FileInfo fileInfo) {
        long size = fileInfo.size;
        cleanData.totalSize += size;
        // Only a group row at index 1 is counted. The global totalSize has already grown before
        // this check.
        MultiItemEntity item = cleanData.items.get(1);
        if (item.getItemType() == 101) {
            FileItem bean = (FileItem) item;
            bean.totalSize += size;
            if (fileInfo.batch) {
                bean.fileCount += fileInfo.batchCount;
            } else {
                bean.fileCount++;
            }
            // Cache and junk rows grow their selected size along with their total, so they stay
            // fully selected as files arrive.
            if (bean.preselected) {
                bean.selectedSize += size;
                cleanData.selectedSize += size;
            }
            view.updateSizeView();
            view.onItemUpdated();
            view.showScanningPath(fileInfo.fileName);
        }
    }

    private void addToGroupRow(FileInfo fileInfo, int groupIndex) {
        // Posted to the main thread, so items changes and view calls happen on the UI thread in
        // the order files arrive.
        DensityUtil.runOnMainThread(() -> {
            boolean isAdded = false;
            // Groups 0 to 6 go under the caution header, and groups 7 and 8 go under the recommend
            // header.
            if (groupIndex < 7) {
                isAdded = itemBuilder.addCautionSection();
            } else {
                isAdded = itemBuilder.addRecommendSection();
            }
            if (isAdded) {
                // Notified only when a header was really created. A false return means it already
                // existed.
                view.onFirstItemInserted();
            }

            isAdded = false;
            switch (groupIndex) {
            case 0:
                isAdded = itemBuilder.addEmojiGroup();
                break;
            case 1:
                isAdded = itemBuilder.addSaveFileGroup();
                break;
            case 2:
                isAdded = itemBuilder.addSaveImageGroup();
                break;
            case 3:
                isAdded = itemBuilder.addSaveVideoGroup();
                break;
            case 4:
                isAdded = itemBuilder.addChatVideoGroup();
                break;
            case 5:
                isAdded = itemBuilder.addChatAudioGroup();
                break;
            case 6:
                isAdded = itemBuilder.addChatImageGroup();
                break;
            case 7:
                isAdded = itemBuilder.addWechatCacheGroup();
                break;
            case 8:
                isAdded = itemBuilder.addWechatJunkGroup();
                break;
            default:
                break;
            }

            if (isAdded) {
                view.onSecondItemInserted();
            }

            // Runs after the header and group row exist, so items.get(1) is this group's row.
            accumulateFile(fileInfo);
        });
    }

    private void handleFile(FileInfo fileInfo, ScanTask task) {
        // Zero-byte files are deleted from disk right away and are neither shown nor bucketed.
        if (fileInfo.size == 0) {
            new File(fileInfo.filePath).delete();
        } else {
            if (task.groupIndex == 9 - activeTasks.size()) {
                addToGroupRow(fileInfo, task.groupIndex);
            } else {
                // Queued until this task becomes the shown group, when flushPendingFiles shows
                // them as one entry.
                task.scannedFiles.add(fileInfo);
            }
            // Counts both paths. While the task is not shown, this equals the size of its queued
            // files, which is what flushPendingFiles passes on.
            task.bytesScanned += fileInfo.size;
            addToGroup(fileInfo, task.groupIndex);
        }
    }

    /**
     * Runs on an io thread from deleteSelected over one group's flat list. Each selected child has
     * its path recorded and its size taken off the global totals, its header and the group row.
     */
    private void removeCheckedEntities(List<MultiItemEntity> data, FileItem groupContent) {
        ListIterator<MultiItemEntity> iterator = data.listIterator();
        while (iterator.hasNext()) {
            MultiItemEntity it = iterator.next();
            switch (it.getItemType()) {
            case 200:
                TimeHeaderItem group = (TimeHeaderItem) it;
                // Iterates over a copy, so removeSubItem can change the header's own list during
                // the walk.
                List childrenList = new ArrayList();
                List<ChildItem> items = group.getSubItems();
                // A header with no children is skipped, so its checkStatus is left as it was.
                if (items != null && items.size() != 0) {
                    childrenList.addAll(items);
                    Iterator<ChildItem> childIterator = childrenList.iterator();
                    while (childIterator.hasNext()) {
                        ChildItem child = childIterator.next();
                        if (child.selected) {
                            cleanData.selectedPaths.add(child.filePath);
                            group.removeSubItem(child);
                            long size = child.fileSize;
                            cleanData.totalSize -= size;
                            cleanData.selectedSize -= size;
                            group.totalSize -= size;
                            groupContent.totalSize -= size;
                            groupContent.fileCount--;
                        }
                    }

                    group.selectedSize = 0;
                    groupContent.selectedSize = 0;
                    // The row is reset on every header that has children, so after the walk the
                    // row reads as unselected.
                    groupContent.checkStatus = 0;
                    // checkStatus 2 marks a header as selected, so the header itself is dropped.
                    if (group.checkStatus == 2) {
                        iterator.remove();
                    } else if (group.checkStatus != 0) {
                        group.checkStatus = 0;
                    }
                }
                break;
            // Type 201 entries are children sitting directly in the flat list. Selected ones are
            // removed, and their sizes were already taken off through their header.
            case 201:
                ChildItem child = (ChildItem) it;
                if (child.selected) {
                    iterator.remove();
                }
                break;
            default:
                break;
            }
        }
    }

    // shows the files a task collected while another group was on screen as one entry
    private void flushPendingFiles(ScanTask task) {
        List<FileInfo> scannedFiles = task.scannedFiles;
        if (scannedFiles != null && scannedFiles.size() > 0) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.size = task.bytesScanned;
            // batch makes accumulateFile add batchCount to the count. For example, 4 queued
            // files with bytesScanned 12000 become one entry of 12000 bytes counting 4.
            fileInfo.batch = true;
            fileInfo.batchCount = scannedFiles.size();
            // The first queued file's name is what the view shows as the scanning path.
            fileInfo.fileName = scannedFiles.get(0).fileName;
            // Clearing the list means a later flush for the same task adds nothing.
            scannedFiles.clear();
            addToGroupRow(fileInfo, task.groupIndex);
        }
    }

    /**
     * Sorts one file into one of 13 age buckets of its group. For example, a file changed 180
     * minutes ago gives delta 180, which falls in type 2 (up to 240). Anything older than 86400
     * minutes goes to type 12. A file dated in the future gives a negative delta and lands in type
     * 0.
     */
    private void addToGroup(FileInfo fileInfo, int groupIndex) {
        boolean selected = false;
        int type;
        // minutes since the file was last modified
        long delta = (System.currentTimeMillis() - fileInfo.modifiedTime) / 60000;
        if (delta <= 60) {
            type = 0;
        } else if (delta <= 120) {
            type = 1;
        } else if (delta <= 240) {
            type = 2;
        } else if (delta <= 480) {
            type = 3;
        } else if (delta <= 960) {
            type = 4;
        } else if (delta <= 1440) {
            type = 5;
        } else if (delta <= 2880) {
            type = 6;
        } else if (delta <= 4320) {
            type = 7;
        } else if (delta <= 10080) {
            type = 8;
        } else if (delta <= 21600) {
            type = 9;
        } else if (delta <= 43200) {
            type = 10;
        } else if (delta <= 86400) {
            type = 11;
        } else {
            type = 12;
        }

        // Cache and junk files start selected, matching their pre-checked rows.
        if (groupIndex == 7 || groupIndex == 8) {
            selected = true;
        }

        long size = fileInfo.size;
        // get(type) expects the first 13 entries of the group's list to be its headers in bucket
        // order.
        TimeHeaderItem group = (TimeHeaderItem) cleanData.groups.get(groupIndex).get(type);
        // Overwritten on every add: 2 when selected and 0 otherwise, the same values as a group's
        // checkStatus.
        group.checkStatus = selected ? 2 : 0;
        ChildItem child = new ChildItem(fileInfo.fileName, fileInfo.filePath, size, selected);
        group.totalSize += size;
        if (selected) {
            group.selectedSize += size;
        }
        group.addSubItem(child);
    }

    /**
     * Safe to shift indices here, because only a finished task's group is cleaned and addToGroup
     * gets no more files for it.
     */
    private void removeEmptyGroups(int groupIndex) {
        ListIterator<MultiItemEntity> iterator = cleanData.groups.get(groupIndex).listIterator();
        while (iterator.hasNext()) {
            MultiItemEntity group = iterator.next();
            if (group.getItemType() == 200 && !((TimeHeaderItem) group).hasSubItem()) {
                iterator.remove();
            }
        }
    }

    /**
     * totalSize counts all non-empty files found, so 0 means nothing was listed. Tracking runs
     * on the calling thread.
     */
    private void finishScan() {
        // View calls are posted to the main thread because finishScan runs from a timer thread.
        DensityUtil.runOnMainThread(() -> {
            view.onScanFinished();
            if (cleanData.totalSize == 0) {
                view.openNoJunkPage();
            } else {
                view.updateCleanButton();
                view.onScanReady();
            }
        });
        trackResult();
        trackResultType(1);
    }

    /**
     * Marks the shown group row progressFinished so the adapter finishes its progress view.
     */
    private void showFirstProgress() {
        // Before any group row exists the list holds at most a header, so nothing is marked.
        if (cleanData.items.size() > 1) {
            MultiItemEntity item = cleanData.items.get(1);
            if (item != null && item.getItemType() == 101) {
                ((FileItem) item).progressFinished = true;
                view.onItemUpdated();
            }
        }
    }

    private void deleteCachedFiles() {
        // Deletes each collected path on an io thread. selectedPaths is not cleared here.
        Observable.fromIterable(cleanData.selectedPaths).subscribeOn(Schedulers.io()).doOnNext((Consumer<String>) s -> {
            new File(s).delete();
        }).subscribe();
    }

    private void saveManualFinish() {
        // Stores true under is_manual_finish.
        PrefUtil.put("is_manual_finish", 0, true);
    }

    private void trackScanStart() {
        MobclickAgent.onEvent(App.getInstance(), "cw_sc");
    }

    private void trackResult() {
        if (isManualFinish) {
            MobclickAgent.onEvent(App.getInstance(), "cw_sc_resultway");
        } else {
            MobclickAgent.onEvent(App.getInstance(), "cw_sc_resultway_auto");
        }
        MobclickAgent.onEvent(App.getInstance(), "cw_sc_result_all");
    }

    private void trackCleanClick() {
        MobclickAgent.onEvent(App.getInstance(), "cw_result_clean_click");
    }

    /**
     * Entry point of a scan. Call it before stop, cancel or any selection, since those read the
     * lists and disposables created here.
     */
    @Override
    public void start() {
        trackScanStart();
        activeTasks = new ArrayList<>();
        allTasks = new ArrayList<>();
        disposables = new CompositeDisposable();
        // Wrapped because io threads, the timer thread and the main thread all read and change
        // these lists.
        activeTasks = Collections.synchronizedList(activeTasks);
        allTasks = Collections.synchronizedList(allTasks);
        List<Observable<FileInfo>> scanners = new ArrayList<>();
        JunkScanner junkScanner = JunkScanner.getInstance();
        scanners.add(junkScanner.scanEmojiPaths());
        scanners.add(junkScanner.scanSaveFilePaths());
        scanners.add(junkScanner.scanSaveImagePaths());
        scanners.add(junkScanner.scanSaveVideoPaths());
        scanners.add(junkScanner.scanChatVideoPaths());
        scanners.add(junkScanner.scanChatAudioPaths());
        scanners.add(junkScanner.scanChatImagePaths());
        scanners.add(junkScanner.scanCachePaths());
        scanners.add(junkScanner.scanJunkPaths());
        // Task i gets groupIndex i, so list order fixes which row each scanner fills.
        // scanEmojiPaths feeds the emoji row (0) and scanJunkPaths the junk row (8).
        for (int i = 0; i < scanners.size(); i++) {
            ScanTask task = new ScanTask(scanners.get(i), i);
            activeTasks.add(task);
            allTasks.add(task);
        }

        for (int i = 0; i < allTasks.size(); i++) {
            ScanTask task = allTasks.get(i);
            // One observer per task. It captures its task, so each file and each completion is
            // tied to the right group.
            DisposableObserver<Object> observer = new DisposableObserver<Object>() {
                @Override
                public void onNext(Object value) {
                    onFile((FileInfo) value);
                }

                public void onFile(FileInfo fileInfo) {
                    // After stop clears the composite the observer is disposed, so late files are
                    // ignored.
                    if (!isDisposed()) {
                        handleFile(fileInfo, task);
                    }
                }

                @Override
                public void onComplete() {
                    // Both completion and error finish the task, so one failing scanner does not
                    // stall the queue.
                    prepareTask(task);
                }

                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();
                    prepareTask(task);
                }
            };
            disposables.add(observer);
            // subscribeOn io lets all nine scans run at the same time on the io pool.
            task.observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(observer);
        }
    }

    @Override
    public void trackResultType(int type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(type));
        // Sends the result event with the given type as its "type" value.
        MobclickAgent.onEvent(App.getInstance(), "cw_sc_result", map);
    }

    @Override
    public void setItemSelected(int selectedCount, int position) {
        // Only 2 means selected. Any other value clears the row, its headers and its children.
        final boolean selected = selectedCount == 2 ? true : false;
        FileItem bean = (FileItem) cleanData.items.get(position);
        bean.checkStatus = selectedCount;
        // Setting selectedSize to the full total switches the adapter row into select mode
        // whenever the group has bytes.
        bean.selectedSize = selected ? bean.totalSize : 0;

        // Maps the row back to its groups list. For example, with 9 lists a typeId of 8 gives
        // index 0.
        int groupIndex = cleanData.groups.size() - bean.typeId - 1;
        Observable.fromIterable((Iterable) cleanData.groups.get(groupIndex)).subscribeOn(Schedulers.io())
            .filter((Predicate<MultiItemEntity>) t -> t.getItemType() == 200)
            .map(it -> (TimeHeaderItem) it)
            .filter((Predicate<TimeHeaderItem>) group -> {
            if (group.checkStatus != selectedCount) {
                group.checkStatus = selectedCount;
                group.selectedSize = selected ? group.totalSize : 0;
            }
            // Every header gets the new status, but only headers with children pass on to flatMap.
            return group.hasSubItem();
        })
            .flatMap((Function<TimeHeaderItem, ObservableSource>) group -> Observable.fromIterable(group.getSubItems()))
            .doOnNext((Consumer<ChildItem>) child -> {
            // Only children whose flag changes move selectedSize, so repeating the same selection
            // adds nothing.
            if (child.selected != selected) {
                child.selected = selected;
                long size = child.fileSize;
                if (selected) {
                    cleanData.selectedSize += size;
                } else {
                    cleanData.selectedSize -= size;
                }
            }
        })
            .observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
            view.updateCleanButton();
            view.onItemChanged(position);
        }).subscribe();
    }

    @Override
    public void trackShare(long size) {
        // Sends the share-click event. The size argument is not part of it.
        MobclickAgent.onEvent(App.getInstance(), "cw_share_click_home");
    }

    /**
     * Marks every task finished and drops the observers. Unless cancelOnly is set, it drains the
     * queue at once; since isManualFinish is now true, every step after the first runs without a
     * pause. cancel passes true, so it only stops the scans and a pending pause.
     */
    @Override
    public void stop(boolean cancelOnly) {
        isManualFinish = true;
        // Does nothing before start has run, because disposables is still null.
        if (disposables != null && allTasks.size() > 0) {
            disposables.clear();
            ScanTask task = null;
            for (int i = 0; i < allTasks.size(); i++) {
                task = allTasks.get(i);
                if (task != null && !task.finished) {
                    task.finished = true;
                }
            }
            if (!cancelOnly) {
                DensityUtil.runOnMainThread(this::showFirstProgress);
                saveManualFinish();
                if (activeTasks.size() > 0) {
                    // Restarts the queue from its head with no pause. Each later step also skips
                    // the pause because isManualFinish is set.
                    runTaskQueue(activeTasks.get(0), false);
                }
            }
        }
    }

    @Override
    public void cancel() {
        stop(true);
    }

    @Override
    public void deleteSelected() {
        trackCleanClick();
        // Both values are stored before removal, while selectedSize and totalSize still describe
        // the scan result.
        PrefUtil.put("selected_size", 0, cleanData.selectedSize);
        PrefUtil.put("is_all_selected", 0, cleanData.selectedSize == cleanData.totalSize);
        // Built in groupIndex order, because the loop below pairs groups.get(i) with entry i of
        // this list.
        final List<FileItem> groupContentList = new ArrayList<>();
        groupContentList.add(cleanData.emojiGroup);
        groupContentList.add(cleanData.saveFileGroup);
        groupContentList.add(cleanData.saveImageGroup);
        groupContentList.add(cleanData.saveVideoGroup);
        groupContentList.add(cleanData.chatVideoGroup);
        groupContentList.add(cleanData.chatAudioGroup);
        groupContentList.add(cleanData.chatImageGroup);
        groupContentList.add(cleanData.cacheGroup);
        groupContentList.add(cleanData.junkGroup);

        // Removal runs on an io thread, and only after it completes are the recorded paths deleted
        // from disk. The view is not refreshed here.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            for (int i = 0; i < cleanData.groups.size(); i++) {
                removeCheckedEntities(cleanData.groups.get(i), groupContentList.get(i));
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).doOnComplete(this::deleteCachedFiles).subscribe();
    }

    @Override
    public void trackOutType() {
        // Stays null when no group row exists, and the event then sends "null".
        String typeName = null;
        if (cleanData.items.size() > 1) {
            String[] typeNames = App.getInstance().getResources().getStringArray(R.array.item_name_array);
            FileItem groupContent = (FileItem) cleanData.items.get(1);
            // The shown row's typeId picks its name from the string array. This relies on index 1
            // holding a FileItem.
            typeName = typeNames[groupContent.typeId];
        }

        Map<String, String> map = new HashMap<>();
        map.put("type", TextUtils.isEmpty(typeName) ? "null" : typeName);
        MobclickAgent.onEvent(App.getInstance(), "cw_sc_out_type", map);
    }
}
