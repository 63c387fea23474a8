/*
 * Lists the files in one export subfolder (export_type[tabIndex] under the root export folder) and
 * lets the user check, open and delete them. Files are scanned on io into items, while totalBytes
 * is summed. Checks change selectedBytes, and updateCheckState turns the two byte counts into a
 * 0/1/2 state that it reports to the host activity, which must implement OnCheckStatusListener.
 * setCheckState, called from the activity's header box, selects or clears everything.
 * deleteSelected removes the checked files behind a cancellable progress dialog.
 */
package com.stone.wechatcleaner.module.export;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.App;
import com.stone.wechatcleaner.base.util.AudioUtil;
import com.stone.wechatcleaner.base.util.DensityUtil;
import com.stone.wechatcleaner.base.util.FileOpenUtil;
import com.stone.wechatcleaner.data.item.TimeGroups;
import com.stone.wechatcleaner.module.gallery.GalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportDetailFragment extends Fragment {
    private Context context;
    private BaseQuickAdapter adapter;
    private int tabIndex;
    private RecyclerView recyclerView;
    private List<ExportItem> items;
    private ProgressBar progressBar;
    private OnCheckStatusListener listener;
    /**
     * Sum of the lengths of the checked items; compared with totalBytes to derive checkState.
     */
    private long selectedBytes;
    private int checkState;
    /**
     * Sum of the lengths of every listed file, lowered as files are deleted.
     */
    private long totalBytes;
    /**
     * Count of successful deletions shown as dialog progress; reset at the start of each run.
     */
    private int deletedCount;
    /**
     * Kept so that the dialog's cancel button and onDetach can dispose the running deletion.
     */
    private Disposable deleting;

    interface OnCheckStatusListener {
        void onCheckStatusChanged(int checkStatus);

        void onDeleteStateChanged(int checkStatus);
    }

    public void deleteSelected() {
        // Does nothing when no bytes are selected.
        if (selectedBytes > 0) {
            recyclerView.stopScroll();
            // deleteItem removes entries from items during the walk, so the walk runs over a copy.
            List<ExportItem> itemsSnapshot = new ArrayList<>();
            itemsSnapshot.addAll(items);

            deletedCount = 0;
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMax(itemsSnapshot.size());
            progressDialog.setTitle(getString(R.string.deleting));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    (dialogInterface, i) -> dialogInterface.cancel());
            progressDialog.show();

            // Files are deleted on the main thread, which alone reads and changes items and the
            // byte counts. Cancel stops the deletion and shows what is left.
            deleting = Observable.fromIterable(itemsSnapshot)
                    .subscribeOn(Schedulers.io())
                    .filter((Predicate<ExportItem>) item -> item.selected)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext((Consumer<ExportItem>) exportItem -> {
                        deleteItem(progressDialog, exportItem);
                    })
                    .doOnDispose(() -> {
                        adapter.notifyDataSetChanged();
                        updateCheckState();
                    })
                    .doOnComplete(() -> {
                        onDeleteFinished(progressDialog);
                    })
                    .subscribe();
            // Cancelling disposes the stream, and doOnDispose then redraws the list and recomputes
            // the state from what remains.
            progressDialog.setOnCancelListener(dialogInterface -> deleting.dispose());
        }
    }

    /**
     * Closes the dialog, confirms with a toast, redraws the list and reports the new state.
     */
    private void onDeleteFinished(ProgressDialog progressDialog) {
        progressDialog.cancel();
        Toast.makeText(App.getInstance(), R.string.delete_complete, Toast.LENGTH_SHORT).show();
        adapter.notifyDataSetChanged();
        updateCheckState();
    }

    private void deleteItem(ProgressDialog progressDialog, ExportItem exportItem) {
        File file = exportItem.file;
        // Playback of the file is stopped before deleting it, whether it is playing or paused.
        if (exportItem.playing || exportItem.paused) {
            AudioUtil.getInstance().stop();
        }
        // The length is read before deleting, because File.length returns 0 once the file is gone.
        long length = file.length();
        // A failed delete leaves the item, both byte counts and the progress unchanged.
        if (file.delete()) {
            totalBytes -= length;
            selectedBytes -= length;
            items.remove(exportItem);
            DensityUtil.runOnMainThread(() -> {
                progressDialog.setProgress(++deletedCount);
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        return View.inflate(context, R.layout.fragment_detail, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws.
        if (context instanceof OnCheckStatusListener) {
            listener = (OnCheckStatusListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_detail);
        progressBar = (ProgressBar) v.findViewById(R.id.pb_detail);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        loadFiles();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // The page index supplied by ExportDetailActivity's adapter; it chooses the folder, the
        // layout and the click behaviour.
        tabIndex = arguments.getInt("index");
    }

    private void loadFiles() {
        String[] exportType = getResources().getStringArray(R.array.export_type);
        File root = new File(Environment.getExternalStorageDirectory(), "cleanerforwechat_export");
        if (!root.exists() || !root.isDirectory()) {
            root.mkdirs();
        }
        // The same export_type entry that DescPresenter writes into for the matching export type.
        File parent = new File(root, exportType[tabIndex]);
        if (!parent.exists() || !parent.isDirectory()) {
            parent.mkdirs();
        }
        items = new ArrayList<>();
        Observable.just(parent)
                .subscribeOn(Schedulers.io())
                .flatMap((Function) ((Function<File, ObservableSource>) parent1 ->
                        Observable.fromArray(parent.listFiles())
                ))
                .doOnNext((Consumer<File>) file -> {
                    // totalBytes is accumulated on the io thread before the list is shown.
                    totalBytes += file.length();
                    items.add(new ExportItem(file));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> setupList())
                .subscribe();
    }

    private void setupList() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // the image and video tabs use a grid, the rest a list
        if (tabIndex > 1) {
            useLinearLayout();
        } else {
            useGridLayout();
        }
        // Only taps on the grid or list checkbox change the selection; a tap elsewhere on a row
        // opens the item.
        adapter.setOnItemChildClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            int id = view.getId();
            if (id == R.id.cb_detail_item_grid || id == R.id.cb_detail_item_linear) {
                onItemChecked((CheckBox) view, position);
            }
        });
        adapter.setOnItemClickListener((BaseQuickAdapter quickAdapter, View view, int position) -> {
            onItemClick(position);
        });
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.layout_list_empty);
    }

    /**
     * Tab 1 opens a gallery over every listed file, starting at the clicked position. Tab 2 plays
     * the file as audio, and any other tab hands the path to FileOpenUtil.
     */
    private void onItemClick(int position) {
        ExportItem exportItem = items.get(position);
        if (tabIndex == 1) {
            final ArrayList<String> galleryFiles = new ArrayList<>();
            Observable.fromIterable(items)
                    .subscribeOn(Schedulers.io())
                    .map(item -> item.file.getAbsolutePath())
                    .doOnNext(PathCollector.create(galleryFiles))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> openGallery(galleryFiles, position))
                    .subscribe();
        } else if (tabIndex == 2) {
            playAudio(exportItem, position);
        } else {
            FileOpenUtil.openFile(getContext(), exportItem.file.getAbsolutePath());
        }
    }

    private void openGallery(ArrayList<String> galleryFiles, int position) {
        Intent intent = new Intent(getContext(), GalleryActivity.class);
        Bundle bundle = new Bundle();
        // The path list goes through the TimeGroups field, and only the position travels in the
        // intent.
        TimeGroups.getInstance().pathList = galleryFiles;
        bundle.putInt("gallery_position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Playback callbacks set the playing and paused flags and rebind that row; deleteItem reads
     * these flags.
     */
    private void playAudio(ExportItem exportItem, int position) {
        AudioUtil.getInstance().play(exportItem.file.getName(), exportItem.file.getAbsolutePath(),
                new AudioUtil.PlaybackListener() {
                    @Override
                    public void onStart() {
                        exportItem.paused = false;
                        exportItem.playing = true;
                        adapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onComplete() {
                        exportItem.paused = false;
                        exportItem.playing = false;
                        adapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onPause() {
                        exportItem.paused = true;
                        exportItem.playing = false;
                        adapter.notifyItemChanged(position);
                        Toast.makeText(App.getInstance(), R.string.pause, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads the box's state after the tap. For example, checking a 2 MB file when the folder holds
     * 10 MB brings selectedBytes to 2 MB and the state to 1.
     */
    private void onItemChecked(CheckBox checkBox, int position) {
        boolean checked = checkBox.isChecked();
        ExportItem exportItem = items.get(position);
        exportItem.selected = checked;
        long length = exportItem.file.length();
        if (checked) {
            selectedBytes += length;
        } else {
            selectedBytes -= length;
        }
        updateCheckState();
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        // An empty folder forces state 0 on the host's controls and returns without storing the
        // requested state.
        if (totalBytes == 0) {
            listener.onCheckStatusChanged(0);
            listener.onDeleteStateChanged(0);
            return;
        }
        this.checkState = checkState;
        // 2 means everything selected
        boolean selected = checkState == 2;
        // Bytes jump straight to the total or to 0; the per-item flags are then brought into line
        // on io and the list is redrawn.
        selectedBytes = selected ? totalBytes : 0;
        if (items != null && items.size() > 0) {
            Observable.fromIterable(items)
                    .subscribeOn(Schedulers.io())
                    .filter((Predicate<ExportItem>) exportItem -> exportItem.selected != selected)
                    .doOnNext((Consumer<ExportItem>) exportItem -> {
                        exportItem.selected = selected;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> adapter.notifyDataSetChanged())
                    .subscribe();
        }
    }

    /**
     * Zero selected bytes gives 0, bytes equal to totalBytes give 2, and anything in between gives
     * 1. The result is then pushed to both host controls.
     */
    private void updateCheckState() {
        if (selectedBytes == 0) {
            checkState = 0;
        } else {
            if (selectedBytes == totalBytes) {
                checkState = 2;
            } else {
                checkState = 1;
            }
        }
        listener.onCheckStatusChanged(checkState);
        listener.onDeleteStateChanged(checkState);
    }

    private void useLinearLayout() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Rows use FileDetailAdapter over the same items list, so removing an entry from items is
        // reflected after a notify.
        adapter = new FileDetailAdapter(items);
    }

    private void useGridLayout() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Three columns of thumbnail cells, backed by the same items list.
        adapter = new ExportGridAdapter(items);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A deletion still running stops with the screen.
        if (deleting != null) {
            deleting.dispose();
        }
        // Dropped after detach; updateCheckState and setCheckState call the listener.
        listener = null;
    }
}
