/*
 * Keeps the selection state of a grouped file list consistent across three levels (the FileItem
 * group, its TimeHeaderItem sections and their ChildItem files), and exports the checked files to
 * external storage. The header, section and item check handlers set flags and then apply signed
 * file sizes to byte totals held in the group, the sections and the TimeGroups instance, from
 * which check states are derived. Bulk walks run on the io scheduler and update the view in their
 * completion step on the main thread. Export collects the checked children, compares their size
 * with free space, picks a folder from the export type and copies each file under a unique name
 * while reporting progress. cancelExport disposes copies that are still pending.
 */
package com.stone.wechatcleaner.module.desc;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import android.os.Environment;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.App;
import com.stone.wechatcleaner.data.item.ChildItem;
import com.stone.wechatcleaner.data.item.FileItem;
import com.stone.wechatcleaner.data.item.TimeGroups;
import com.stone.wechatcleaner.data.item.TimeHeaderItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the detail list. Check states are 0 (none), 1 (some) and 2 (all), and they are
 * worked out from byte counts. For a group, FileItem.selectedSize holds the selected bytes and
 * totalSize holds the total. For a section, TimeHeaderItem.selectedSize is compared against
 * totalSize. TimeGroups.selectedSize is the running total of selected bytes across all groups.
 */
public class DescPresenter implements DescContract.Presenter {
    /**
     * Receives every UI callback; the presenter never touches widgets directly.
     */
    private final DescContract.View view;
    private final TimeGroups cache;
    /**
     * Only the copy subscriptions from exportItems are added here, so cancelExport stops copying
     * but not the selection walks.
     */
    private final CompositeDisposable disposables;
    /**
     * Byte sum of the children found by the latest exportSelected. It is written on the io thread
     * and read on the main thread after completion, where it is compared with free space.
     */
    private long selectedSize;
    /**
     * Index of the clicked child within its section, computed by previewGroupItems and passed to
     * openGallery as the starting position.
     */
    private int itemOffset;

    // constructor
    DescPresenter(DescContract.View view) {
        this.view = view;
        cache = TimeGroups.getInstance();
        disposables = new CompositeDisposable();
    }

    @Override
    public void onSuccess() {
        view.initViews();
        view.bindButtons();
    }

    @Override
    public void onFailure() {

    }

    /**
     * Any mode other than 2 clears. A header (type 200) whose checkStatus already equals mode is
     * skipped along with its children. Inside the remaining headers, only children whose flag
     * actually changes adjust cache.selectedSize, so no size is counted twice.
     */
    @Override
    public void onHeaderCheck(int mode, FileItem fileItem, List<MultiItemEntity> list) {
        // 2 means everything selected
        boolean selected = mode == 2;

        // update header file item status;
        fileItem.checkStatus = mode;
        // With everything selected, the selected bytes equal the group total (totalSize).
        // Otherwise they reset to 0.
        fileItem.selectedSize = selected ? fileItem.totalSize : 0;

        // update export button status;
        view.updateExportButton();

        // iterate all child item and set selected status
        Observable.fromIterable(list)
                .subscribeOn(Schedulers.io())
                .filter((Predicate<MultiItemEntity>) item ->
                        item.getItemType() == 200)
                .map((MultiItemEntity headerItem) ->
                        (TimeHeaderItem) headerItem)
                .filter((Predicate<TimeHeaderItem>) headerItem -> headerItem.checkStatus != mode)
                .flatMap((Function) ((Function<TimeHeaderItem, ObservableSource>) headerItem -> {
                    // Section bytes are set straight to the total or to zero rather than summed
                    // from children. For example, a section with totalSize 500 gets selectedSize
                    // 500 in mode 2 and 0 otherwise.
                    headerItem.selectedSize = selected ? headerItem.totalSize : 0;
                    headerItem.checkStatus = mode;
                    // Emits the section's children so that the next filter drops those already in
                    // the target state.
                    return Observable.fromIterable(headerItem.getSubItems());
                }))
                .filter((Predicate<ChildItem>) childItem -> childItem.selected != selected)
                .doOnNext((Consumer<ChildItem>) childItem -> {
                    childItem.selected = selected;
                    // Signed delta: selecting a 300-byte child adds 300 and clearing it subtracts
                    // 300, so cache.selectedSize remains the sum of the selected children. The
                    // group's own selectedSize was assigned directly above, not adjusted here.
                    long cacheSize = selected ? childItem.fileSize : -childItem.fileSize;
                    cache.selectedSize += cacheSize;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    // update confirm button;
                    view.updateConfirmText();
                    // refresh adapter items;
                    view.notifyDataChanged();
                })
                .subscribe();
    }

    /**
     * Sets the TimeHeaderItem at position to mode (2 selects everything, anything else clears it),
     * then flips only the children whose flag differs. Each child's signed fileSize is applied to
     * both the group and the cache, so the two totals move together.
     */
    @Override
    public void onSectionCheck(int position, int mode, List<MultiItemEntity> list,
                               FileItem fileItem) {
        TimeHeaderItem headerItem = (TimeHeaderItem) list.get(position);
        headerItem.checkStatus = mode;
        boolean selected = mode == 2;
        // For example, a 1200-byte section gets 1200 in mode 2 and 0 in modes 0 or 1.
        headerItem.selectedSize = selected ? headerItem.totalSize : 0;
        Observable.fromIterable(headerItem.getSubItems())
                .subscribeOn(Schedulers.io())
                .filter((Predicate<ChildItem>) childItem -> childItem.selected != selected)
                .doOnNext((Consumer<ChildItem>) childItem -> {
                    childItem.selected = selected;
                    long cacheSize = selected ? childItem.fileSize : -childItem.fileSize;
                    // Unlike onHeaderCheck, the group total is adjusted child by child here,
                    // because the other sections of the group keep their selections.
                    fileItem.selectedSize += cacheSize;
                    cache.selectedSize += cacheSize;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    // The group state is recomputed only after every child delta has been applied
                    // to selectedSize.
                    updateGroupState(fileItem);
                    // update proper UI elements;
                    view.notifyDataChanged();
                    view.updateConfirmText();
                    view.updateHeaderCheck();
                    view.updateExportButton();
                })
                .subscribe();
    }

    /**
     * Handles a single child toggle at currentPos. Its signed size is applied to the group, the
     * cache and its section, and then the section and group states are recomputed from bytes.
     */
    @Override
    public void onItemCheck(boolean itemChecked, int currentPos, List<MultiItemEntity> list,
                            FileItem fileItem) {
        ChildItem currentItem = (ChildItem) list.get(currentPos);
        currentItem.selected = itemChecked;
        // This value is added everywhere: +fileSize when checked and -fileSize when unchecked.
        long sizeToSubtract = itemChecked ? currentItem.fileSize : -currentItem.fileSize;
        fileItem.selectedSize += sizeToSubtract;
        cache.selectedSize += sizeToSubtract;
        // refresh right header item;
        TimeHeaderItem headerItem = null;
        // Walks upward from the child, and the nearest type-200 entry above it is taken as its
        // section. If there is none, headerItem stays null and only the group and cache totals
        // change.
        int position = currentPos;
        while (position >= 0) {
            MultiItemEntity currentItemEntity = list.get(position);
            int itemType = currentItemEntity.getItemType();
            if (itemType == 200) {
                headerItem = (TimeHeaderItem) currentItemEntity;
                break;
            }
            position--;
        }

        if (headerItem != null) {
            headerItem.selectedSize += sizeToSubtract;
            // Same 0/1/2 rule as the group. With a total of 1000, selected 400 gives 1, selected
            // 1000 gives 2 and selected 0 gives 0.
            if (headerItem.selectedSize > 0) {
                if (headerItem.selectedSize == headerItem.totalSize) {
                    headerItem.checkStatus = 2;
                } else {
                    headerItem.checkStatus = 1;
                }
            } else {
                headerItem.checkStatus = 0;
            }
            // refresh header item by current position;
            view.refreshItem(list.indexOf(headerItem));
        }
        // set group check box state;
        updateGroupState(fileItem);
        // update confirm text;
        view.updateConfirmText();
        // update header checkbox;
        view.updateHeaderCheck();
        // update export button;
        view.updateExportButton();
    }

    /**
     * itemType is the list's file category as supplied by the caller, and position selects the
     * clicked row. Only type-201 rows (ChildItem) do anything.
     */
    @Override
    public void onItemClick(List<MultiItemEntity> list, int itemType, int position) {
        MultiItemEntity item = list.get(position);
        ChildItem childItem = null;
        if (item.getItemType() == 201) {
            childItem = (ChildItem) item;
        } else {
            // Rows that are not children, such as section headers, are ignored.
            return;
        }

        switch (itemType) {
            // Types 2 and 6 open the whole section as a gallery and type 3 plays audio. Any other
            // type opens the file, except for .jpg names, which are previewed alone.
            case 2:
            case 6:
                previewGroupItems(list, position);
                break;
            case 3:
                view.playAudio(childItem, position);
                break;
            default:
                // The extension is tested on fileName, but filePath is what gets opened. copyFile
                // uses the two fields the same way.
                if (childItem.fileName.endsWith(".jpg")) {
                    previewImage(childItem.filePath);
                    return;
                }
                view.openFile(childItem.filePath);
        }
    }

    /**
     * Same 0/1/2 rule as sections, comparing selected bytes (selectedSize) with the group total
     * (totalSize).
     */
    private void updateGroupState(FileItem fileItem) {
        if (fileItem.selectedSize > 0) {
            if (fileItem.selectedSize == fileItem.totalSize) {
                fileItem.checkStatus = 2;
            } else {
                fileItem.checkStatus = 1;
            }
        } else {
            fileItem.checkStatus = 0;
        }
    }

    /**
     * Walks upward to the child's section and counts the rows passed, which gives the child's
     * index inside that section. It then opens a gallery of every filePath in the section,
     * starting at that index.
     */
    private void previewGroupItems(List<MultiItemEntity> list, int position) {
        // Starts at -1 because the loop also counts the clicked row itself. With the header at 10
        // and a click at 13, rows 13, 12 and 11 are counted, so itemOffset is 2 (the third child).
        itemOffset = -1;
        TimeHeaderItem headerItem = null;
        for (int i = position; i >= 0; --i) {
            MultiItemEntity currentItem = list.get(i);
            if (currentItem.getItemType() == 200) {
                headerItem = (TimeHeaderItem) currentItem;
                break;
            } else {
                itemOffset += 1;
            }
        }

        // open gallery for showing group pic.
        final List<String> groupPaths = new ArrayList<>();
        // If no section lies above the row, no gallery opens.
        if (headerItem != null) {
            // Paths are collected in getSubItems order on io, and the gallery opens on the main
            // thread once all of them have been added.
            Observable.fromIterable(headerItem.getSubItems())
                    .subscribeOn(Schedulers.io())
                    .doOnNext((Consumer<ChildItem>) childItem -> groupPaths.add(childItem.filePath))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> view.openGallery(groupPaths, itemOffset))
                    .subscribe();
        }
    }

    /**
     * Opens the gallery with just this one path, positioned at index 0.
     */
    private void previewImage(String path) {
        final List<String> groupPaths = new ArrayList<>();
        groupPaths.add(path);
        view.openGallery(groupPaths, 0);
    }

    /**
     * Gathers every selected child from sections that have children, then on the main thread
     * decides between silence, the fail dialog, or a progress display followed by copying.
     */
    @Override
    public void exportSelected(List<MultiItemEntity> list, int exportType) {
        // Reset so that each export sums only the selection found in this pass.
        selectedSize = 0;
        final List<ChildItem> selectedItems = new ArrayList<>();
        Observable.fromIterable(list)
                .subscribeOn(Schedulers.io())
                .filter((Predicate<MultiItemEntity>) item -> item.getItemType() == 200)
                .map(item -> (TimeHeaderItem) item)
                .filter((Predicate<AbstractExpandableItem>) AbstractExpandableItem::hasSubItem)
                .flatMap((Function) ((Function<TimeHeaderItem, ObservableSource>) item -> Observable.fromIterable(item.getSubItems())))
                .filter((Predicate<ChildItem>) subItem -> subItem.selected)
                .doOnNext((Consumer<ChildItem>) childItem -> {
                    selectedItems.add(childItem);
                    selectedSize += childItem.fileSize;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    // show the export-fail dialog or export progress;
                    long availableSize = Environment.getExternalStorageDirectory().getFreeSpace();
                    // Nothing selected: return silently. More bytes than free external storage:
                    // show the export-fail dialog instead of copying.
                    if (selectedItems.size() == 0) {
                        return;
                    } else if (selectedSize > availableSize) {
                        view.showExportFailDialog();
                    } else {
                        view.showExportProgress(selectedItems);
                        exportToFolder(selectedItems, exportType);
                    }
                })
                .subscribe();
    }

    /**
     * Does nothing unless external storage is mounted. It ensures the root export folder and a
     * subfolder named from the export_type array exist, then copies into that subfolder.
     */
    private void exportToFolder(final List<ChildItem> selectedItems, int exportType) {
        String state = Environment.getExternalStorageState();
        if (TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
            File rootPath = new File(Environment.getExternalStorageDirectory(),
                    "cleanerforwechat_export");
            if (!rootPath.exists() || !rootPath.isDirectory()) {
                rootPath.mkdirs();
            }
            // This index matches the tab ExportDetailActivity opens for the same "export_type"
            // extra, and ExportDetailFragment lists export_type[tabIndex], so exported files
            // appear under the matching tab. For example, type 3 maps to index 2.
            int exportTo = 0;
            switch (exportType) {
                case 2:
                case 6:
                    exportTo = 1;
                    break;
                case 3:
                    exportTo = 2;
                    break;
                case 7:
                    exportTo = 3;
                    break;
                case 4:
                case 5:
                    exportTo = 0;
                    break;
                default:
                    exportTo = 4;
            }
            String[] array = App.getInstance().getResources().getStringArray(R.array.export_type);
            File destFolder = new File(rootPath, array[exportTo]);
            if (!destFolder.exists() || destFolder.isFile()) {
                destFolder.mkdirs();
            }
            // Copying goes ahead only if a directory is actually present after mkdirs.
            if (destFolder.exists() && destFolder.isDirectory()) {
                exportItems(selectedItems, destFolder, exportType);
            }
        }
    }

    /**
     * Copies items one after another on io. Each finished item triggers incrementProgress on the
     * main thread, and the success action built from view runs once all items are done.
     */
    private void exportItems(final List<ChildItem> childItems, final File dest, final int exportType) {
        Disposable disposable = Observable.fromIterable(childItems)
                .subscribeOn(Schedulers.io())
                .map(childItem -> {
                    File destFolder = dest;
                    // For types 4 and 5, .jpg files go into an "image" folder beside dest (under
                    // the same parent) instead of into dest itself.
                    if (exportType == 4 || exportType == 5) {
                        if (childItem.fileName.endsWith(".jpg")) {
                            File imageFolder = new File(destFolder.getParent(), "image");
                            if (!imageFolder.exists()) {
                                imageFolder.mkdir();
                            }
                            destFolder = imageFolder;
                        }
                    }
                    copyFile(childItem, destFolder);
                    // The name is returned only so that each finished copy advances progress once.
                    return childItem.fileName;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Consumer<Object>) s -> view.incrementProgress())
                .doOnComplete(ExportSuccessAction.create(view))
                .subscribe();
        // Registered so that cancelExport can dispose it, which stops the items not yet copied.
        disposables.add(disposable);
    }

    /**
     * Reads from filePath and names the copy after fileName. An IOException ends only this item;
     * the remaining items still copy and progress still advances.
     */
    private void copyFile(ChildItem childItem, File destFolder) {
        try (FileInputStream fis = new FileInputStream(new File(childItem.filePath));
             FileOutputStream fos = new FileOutputStream(uniqueFile(destFolder, childItem.fileName))) {
            // Uses an 8 KiB buffer and writes only len bytes per read, since the last read is
            // usually partial.
            byte[] buf = new byte[8 * 1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns destFolder/fileName if that path is free. Otherwise it inserts _N before the last
     * dot, counting N up from 1: a.jpg becomes a_1.jpg and then a_2.jpg, and a.tar.gz becomes
     * a.tar_1.gz. A name with no dot gets _N appended, so notes becomes notes_1.
     */
    private static File uniqueFile(File destFolder, String fileName) {
        File dstFile = new File(destFolder, fileName);
        int counter = 1;
        while (dstFile.exists()) {
            int index = fileName.lastIndexOf(".");
            if (index == -1) {
                dstFile = new File(destFolder, fileName + "_" + counter++);
            } else {
                String newFileName = fileName.substring(0, index)
                        + "_" + counter++
                        + fileName.substring(index);
                dstFile = new File(destFolder, newFileName);
            }
        }
        return dstFile;
    }

    @Override
    public void cancelExport() {
        // clear() disposes the current copies but leaves the composite usable, so a later export
        // can still add its subscription.
        disposables.clear();
    }
}
