/*
 * Shows one category of scanned chat files as time-grouped sections, where the user can tick
 * files, open or play them, and export the selection. initView binds the widgets, then initData
 * takes the section and its item list from the shared TimeGroups singleton and hands control to
 * DescPresenter, whose calls back through DescContract.View drive the rest. Every list, checkbox
 * and button event goes to the presenter along with currentItems and currentSection. The presenter
 * answers through the update, notify, progress and playback methods here. The section's layoutType
 * chooses between a grid adapter and a list adapter.
 */
package com.stone.wechatcleaner.module.desc;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.App;
import com.stone.wechatcleaner.base.BaseActivity;
import com.stone.wechatcleaner.base.util.AudioUtil;
import com.stone.wechatcleaner.base.util.DensityUtil;
import com.stone.wechatcleaner.base.util.DialogUtil;
import com.stone.wechatcleaner.base.util.FileOpenUtil;
import com.stone.wechatcleaner.base.util.FileSizeUtil;
import com.stone.wechatcleaner.data.item.ChildItem;
import com.stone.wechatcleaner.data.item.FileItem;
import com.stone.wechatcleaner.module.export.ExportDetailActivity;
import com.stone.wechatcleaner.module.gallery.GalleryActivity;
import com.stone.wechatcleaner.widget.CustomCheckBox;

import java.util.List;

//单个微信数据具体界面
public class DescActivity extends BaseActivity implements DescContract.View {
    private CustomCheckBox headerCheckBox;
    private View exportBottomView;
    private RelativeLayout headerBackView;
    private TextView headerTitleView, confirmButton, exportButton;
    private RecyclerView recyclerView;
    /**
     * Created in setupGridLayout or setupLinearLayout during initViews and null before that, so
     * notifyDataChanged and refreshItem must not run earlier.
     */
    private BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> adapter;

    /**
     * Shared singleton: initData reads items and groups from it, and openGallery writes pathList
     * into it.
     */
    private com.stone.wechatcleaner.data.item.TimeGroups dataManager;
    private FileItem currentSection;
    private List<MultiItemEntity> currentItems;
    private DescContract.Presenter presenter;
    /**
     * Used three ways: to pick a group counted from the end, as the adapters' display mode, and as
     * an argument to the presenter's item-click and export calls.
     */
    private int pageIndex;
    private ProgressDialog progressDialog;
    /**
     * Count shown on the export progress bar; showExportProgress resets it to 0.
     */
    private int exportProgress;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_desc);
        exportBottomView = findViewById(R.id.tv_desc_bottom_view_export);
        headerBackView = findViewById(R.id.rl_header_back);
        headerTitleView = findViewById(R.id.tv_header_title);
        recyclerView = findViewById(R.id.recyclerview_desc);
        exportButton = findViewById(R.id.tv_desc_bottom_export);
        confirmButton = findViewById(R.id.tv_desc_bottom_confirm);
        headerCheckBox = findViewById(R.id.custom_checkbox_header);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        dataManager = com.stone.wechatcleaner.data.item.TimeGroups.getInstance();
        pageIndex = intent.getIntExtra("page_index", 0);
        // Defaults to 1 when the extra is missing. The entry at that index is cast to FileItem, so
        // any other type there throws ClassCastException.
        int itemPosition = intent.getIntExtra("item_position", 1);
        currentSection = (FileItem) dataManager.items.get(itemPosition);
        // Groups are indexed from the end. With 5 groups, pageIndex 0 selects index 4 and
        // pageIndex 4 selects index 0. A pageIndex of 5 or more gives a negative index, and the
        // get throws.
        currentItems = dataManager.groups.get(dataManager.groups.size() - pageIndex - 1);
        presenter = new DescPresenter(this);
        // Runs only after currentSection and currentItems are assigned, since initViews and
        // bindButtons read both.
        presenter.onSuccess();
    }

    @Override
    protected boolean canExitOnBack() {
        return false;
    }

    @Override
    public void initViews() {
        updateConfirmText();
        updateHeaderCheck();
        headerTitleView.setText(currentSection.name);
        // The back arrow and the confirm button both only close the screen; selection state lives
        // in the shared data, not in this activity.
        headerBackView.setOnClickListener(v -> finish());
        confirmButton.setOnClickListener(v -> finish());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // A layoutType of 400 gets a 4-column grid and every other value a vertical list. The
        // adapter exists only after this branch, so the listeners below must come after it.
        if (currentSection.layoutType == 400) {
            setupGridLayout();
        } else {
            setupLinearLayout();
        }

        // Only views that an adapter registered with addOnClickListener reach this listener. The
        // linear and grid checkbox ids share one branch because only one adapter exists at a time.
        // CompoundButton toggles before the click is delivered, so isChecked is already the new
        // state.
        adapter.setOnItemChildClickListener((quickAdapter, view, position) -> {
            switch (view.getId()) {
                case R.id.checkbox_item_linear_desc:
                case R.id.checkbox_item_grid_desc:
                    boolean isChecked = ((CheckBox) view).isChecked();
                    presenter.onItemCheck(isChecked, position, currentItems, currentSection);
                    break;
                case R.id.custom_checkbox_item_desc_section:
                    CustomCheckBox checkBox = (CustomCheckBox) view;
                    presenter.onSectionCheck(position, checkBox.getCheckStatus(), currentItems, currentSection);
                    break;
            }
        });

        // Every section starts opened, so all files are visible when the screen appears.
        adapter.expandAll();
        View footerView = new View(this);
        // This leaves 80dp of blank space after the last row.
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(80f)));
        adapter.addFooterView(footerView);
        // The header checkbox status is read at click time and passed with the section and list.
        headerCheckBox.setOnClickListener(v -> presenter.onHeaderCheck(headerCheckBox.getCheckStatus(), currentSection, currentItems));

        // Handles whole-row clicks, separate from the checkbox child clicks handled above.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> presenter.onItemClick(currentItems, pageIndex, position));
    }

    private void setupLinearLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The list adapter gets the section's normalIcon as its row icon background and pageIndex
        // as its display mode.
        adapter = new LinearDescAdapter(currentItems, currentSection.normalIcon, pageIndex);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void setupGridLayout() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        adapter = new GridDescAdapter(currentItems, pageIndex);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Section rows span all 4 columns and file rows take 1. For example, a header followed by
        // 6 files lays out as one full-width header, then a row of 4 cells, then a row of 2.
        adapter.setSpanSizeLookup((gridLayoutManager, i) ->
                currentItems.get(i).getItemType() == GridDescAdapter.TYPE_SECTION ? 4 : 1);
    }

    private void openExportDetail() {
        Intent intent = new Intent(this, ExportDetailActivity.class);
        // Only the section's typeId is passed; ExportDetailActivity gets nothing else from here.
        intent.putExtra("export_type", currentSection.typeId);
        startActivity(intent);
    }

    @Override
    public void bindButtons() {
        updateExportButton();
        // The whole list goes to the presenter, which selects the items to export from it.
        exportButton.setOnClickListener(v -> presenter.exportSelected(currentItems, pageIndex));
        exportBottomView.setOnClickListener(v -> openExportDetail());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared AudioUtil so playback started by playAudio does not continue after
        // the screen is gone.
        AudioUtil.getInstance().release();
    }

    @Override
    public void showExportFailDialog() {
        DialogUtil.showExportFailDialog(this);
    }

    @Override
    public void notifyDataChanged() {
        // Rebinds every row, for changes that touch many rows at once; refreshItem rebinds a
        // single row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateHeaderCheck() {
        // Mirrors currentSection.checkStatus, which the presenter updates before calling this.
        headerCheckBox.setCheckStatus(currentSection.checkStatus);
    }

    @Override
    public void updateConfirmText() {
        // R.string.confirm must contain one format placeholder for the formatted selectedSize.
        String text = String.format(getString(R.string.confirm),
                FileSizeUtil.formatSize(currentSection.selectedSize));
        confirmButton.setText(text);
    }

    @Override
    public void incrementProgress() {
        if (progressDialog != null) {
            // Pre-increment, so the first call shows 1. Nothing happens if showExportProgress has
            // not created the dialog yet.
            progressDialog.setProgress(++exportProgress);
        }
    }

    @Override
    public void onExportSuccess() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // The toast uses the application context, not this activity.
        Toast.makeText(App.getInstance(), R.string.export_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateExportButton() {
        // Only the colour reflects the selection. A selectedSize of 0 gives colorUnavailable, but
        // clicks still reach exportSelected.
        exportButton.setBackgroundColor(getResources()
                .getColor(currentSection.selectedSize > 0 ? R.color.colorExportButton : R.color.colorUnavailable));
    }

    @Override
    public void openFile(String filePath) {
        FileOpenUtil.openFile(this, filePath);
    }

    @Override
    public void showExportProgress(List<ChildItem> items) {
        // The counter is reset before a new dialog replaces any earlier one.
        exportProgress = 0;
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.exporting);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        // The maximum equals the item count, so with 3 items the bar is full after three
        // incrementProgress calls.
        progressDialog.setMax(items.size());
        // Because setCancelable(false) blocks back-key dismissal, this button is the user's only
        // way out. It tells the presenter to stop before it closes the dialog.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(android.R.string.cancel),
                (dialog, which) -> {
                    presenter.cancelExport();
                    dialog.cancel();
                });
        progressDialog.show();
    }

    @Override
    public void openGallery(List<String> paths, int position) {
        Intent intent = new Intent(this, GalleryActivity.class);
        Bundle bundle = new Bundle();
        // The path list travels through the shared TimeGroups instance; only the start position
        // goes into the Intent.
        dataManager.pathList = paths;
        bundle.putInt("gallery_position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Three row states are read by LinearDescAdapter. Playing shows the pause icon with
     * background. Paused shows the play icon with background. Complete (playing and paused both
     * false) shows the play icon with no background.
     */
    @Override
    public void playAudio(ChildItem item, int position) {
        // Each callback changes the same ChildItem the adapter binds and then rebinds its row. The
        // position is fixed when playAudio is called.
        AudioUtil.getInstance().play(item.fileName, item.filePath,
                new AudioUtil.PlaybackListener() {
                    @Override
                    public void onStart() {
                        item.playing = true;
                        item.paused = false;
                        refreshItem(position);
                    }

                    @Override
                    public void onComplete() {
                        item.paused = false;
                        item.playing = false;
                        refreshItem(position);
                    }

                    @Override
                    public void onPause() {
                        item.paused = true;
                        item.playing = false;
                        refreshItem(position);
                        Toast.makeText(App.getInstance(), R.string.pause, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void refreshItem(int position) {
        // Change animations are disabled in initViews, so this redraws the row without a
        // cross-fade.
        adapter.notifyItemChanged(position);
    }
}
