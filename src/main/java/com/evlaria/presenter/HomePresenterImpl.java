/*
 * start must run before loadData: it resets the shared DataManager totals and puts five fresh
 * categories into the list in the fixed order junk, picture, video, audio, other, and the view's
 * row positions refer to that order. loadData subscribes to the repository and, on the main
 * thread, files each location's files into a category, adding to both the category totals and the
 * global totals. setItemChecked and deleteSelected then act on that same selection state.
 */
package com.evlaria.presenter;

import android.content.Context;

import com.evlaria.R;
import com.evlaria.application.App;
import com.evlaria.contract.CleanPresenter;
import com.evlaria.contract.HomeView;
import com.evlaria.data.JunkItem;
import com.evlaria.data.model.DataManager;
import com.evlaria.data.model.JunkCategory;
import com.evlaria.data.model.JunkFile;
import com.evlaria.data.source.JunkRepository;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Streams the repository's junk locations into the five categories, keeps the selection totals
 * and deletes the selected files.
 */
public class HomePresenterImpl implements CleanPresenter {
    /**
     * Extensions are lower-cased before lookup, so these lists hold lower-case names only.
     */
    private static final List<String> PICTURE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov");
    private static final List<String> AUDIO = Arrays.asList("amr", "mp3", "aac", "m4a", "wav", "ogg", "silk");

    private final HomeView view;
    private final DataManager dataManager = DataManager.getInstance();
    private Disposable scan;

    public HomePresenterImpl(HomeView view) {
        this.view = view;
    }

    @Override
    public void start() {
        Context context = App.getInstance();
        dataManager.items.clear();
        dataManager.totalSize = 0;
        dataManager.selectedSize = 0;
        dataManager.allSelected = false;
        dataManager.junk = new JunkCategory(context.getString(R.string.junk_files));
        dataManager.picture = new JunkCategory(context.getString(R.string.picture));
        dataManager.video = new JunkCategory(context.getString(R.string.video));
        dataManager.audio = new JunkCategory(context.getString(R.string.audio));
        dataManager.other = new JunkCategory(context.getString(R.string.other));
        dataManager.items.addAll(Arrays.asList(dataManager.junk, dataManager.picture, dataManager.video, dataManager.audio, dataManager.other));
    }

    @Override
    public void loadData() {
        // observeOn moves addJunkItem and the view calls onto the main thread; an error is not
        // reported and ends the scan just as completion does.
        scan = JunkRepository.getInstance().observeJunkItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addJunkItem, e -> view.onScanEnded(), view::onScanEnded);
    }

    /**
     * Media files go to pictures, videos or audio by extension; the rest is junk when the location
     * is of level 0, else other files. Junk starts selected.
     */
    private void addJunkItem(JunkItem item) {
        for (File file : item.files) {
            JunkCategory category = categoryOf(file.getName(), item.level);
            boolean selected = category == dataManager.junk;
            long size = file.length();
            category.items.add(new JunkFile(file.getPath(), file.getName(), size, selected));
            category.totalSize += size;
            dataManager.totalSize += size;
            if (selected) {
                category.selectedSize += size;
                dataManager.selectedSize += size;
            }
            // Recomputed after every file: a picture row with 0 of 2048 bytes selected gives
            // false, while a row whose files all have length 0 gives true, since 0 == 0.
            category.allSelected = category.selectedSize == category.totalSize;
            // Rows are refreshed by their index in the shared list, once per file; the header
            // total is refreshed only once per location, after the loop.
            view.refreshItem(dataManager.items.indexOf(category));
        }
        view.updateHeaderSize();
    }

    private JunkCategory categoryOf(String fileName, int level) {
        // Example: "IMG_1.JPG" gives "jpg" and "a.tar.gz" gives "gz"; a name without a dot gives
        // the whole name, because lastIndexOf returns -1 and the substring starts at 0.
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if (PICTURE.contains(extension))
            return dataManager.picture;
        if (VIDEO.contains(extension))
            return dataManager.video;
        if (AUDIO.contains(extension))
            return dataManager.audio;
        // Media extensions are checked before level, so a picture in a level-0 location still goes
        // to pictures and starts unselected.
        return level == 0 ? dataManager.junk : dataManager.other;
    }

    @Override
    public void stopScan() {
        // scan is null when loadData was never called.
        if (scan != null)
            scan.dispose();
        // Called here because a disposed subscription delivers neither completion nor error.
        view.onScanEnded();
    }

    @Override
    public void deleteSelected() {
        // Paths are gathered on the calling thread, so a later change of selection does not affect
        // this delete.
        List<File> selected = new ArrayList<>();
        for (Object item : dataManager.items) {
            for (JunkFile file : ((JunkCategory) item).items) {
                if (file.selected)
                    selected.add(new File(file.path));
            }
        }
        // Deletion runs on the io scheduler and its results are ignored; the category lists and
        // totals are left as they are.
        Completable.fromAction(() -> {
            for (File file : selected)
                file.delete();
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void setItemChecked(boolean checked, int position) {
        JunkCategory category = (JunkCategory) dataManager.items.get(position);
        for (JunkFile file : category.items) {
            // Only files whose state changes move the global total: checking a row of 10, 20 and
            // 30 bytes in which the 10 is already selected adds 50.
            if (file.selected != checked) {
                file.selected = checked;
                dataManager.selectedSize += checked ? file.size : -file.size;
            }
        }
        // Set directly, since after the loop every file in the row has the same state.
        category.selectedSize = checked ? category.totalSize : 0;
        category.allSelected = checked;
    }
}
