/*
 * Home screen that drives a junk scan through CleanPresenter and shows the results, grouped by
 * category, from DataManager. While the scan runs, the clean button reads stop and pressing it
 * asks the presenter to stop. After onScanEnded, the button shows the selected size, every
 * category is expanded and row clicks are enabled. Pressing clean then saves the selected size,
 * opens DustbinActivity, has the presenter delete the selection and finishes. The presenter calls
 * back through HomeView to refresh rows, the list and the header.
 */
package com.evlaria.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evlaria.R;
import com.evlaria.base.BaseActivity;
import com.evlaria.base.util.PreferenceStore;
import com.evlaria.base.util.SizeFormatter;
import com.evlaria.base.util.SizeText;
import com.evlaria.contract.CleanPresenter;
import com.evlaria.contract.HomeView;
import com.evlaria.data.model.DataManager;
import com.evlaria.data.model.JunkCategory;
import com.evlaria.presenter.HomePresenterImpl;
import com.evlaria.view.adapter.HomeAdapter;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HomeActivity extends BaseActivity implements HomeView, View.OnClickListener {

    @BindView(R.id.progressbar)
    MaterialProgressBar mProgressBar;
    @BindView(R.id.recyclerview_home)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_home_size)
    TextView mTextViewHeaderSize;
    @BindView(R.id.button_home_clean)
    Button mButtonClean;
    @BindView(R.id.button_home_about)
    Button mButtonAbout;

    private List<MultiItemEntity> items;
    private DataManager dataManager;

    private CleanPresenter presenter;
    private HomeAdapter adapter;
    /**
     * False until the scan ends or the user stops it; decides whether the clean button means stop
     * or delete.
     */
    private boolean scanEnded;

    private void initPresenter() {
        // The presenter and DataManager must be set before initViews, which reads
        // dataManager.items and its sizes.
        presenter = new HomePresenterImpl(this);
        dataManager = DataManager.getInstance();
        presenter.start();
    }

    private void initViews() {
        updateHeaderSize();

        updateCleanButton();

        mButtonClean.setOnClickListener(this);
        mButtonAbout.setOnClickListener(this);

        // The shared list from DataManager, so the presenter's changes to it show after a refresh.
        items = dataManager.items;

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new HomeAdapter(items);
        mRecyclerView.setAdapter(adapter);
        DefaultItemAnimator animator = (DefaultItemAnimator) mRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
    }

    /**
     * clean button response on click logic
     */
    private void onCleanClicked() {
        if (!scanEnded) {
            // scanEnded is set right after stopping, so the next press takes the cleaning branch.
            presenter.stopScan();
            scanEnded = true;
        } else {
            Intent intent = new Intent(this, DustbinActivity.class);
            // The selected size is stored under "current_select_size" before deleteSelected is
            // called.
            PreferenceStore.putLong("current_select_size", dataManager.selectedSize);//set the clean size
            startActivity(intent);
            presenter.deleteSelected();
            // Compares totalSize and selectedSize as they stand after deleteSelected returns;
            // allSelected is true only when the two are equal.
            if (dataManager.totalSize == dataManager.selectedSize)
                dataManager.allSelected = true;
            else
                dataManager.allSelected = false;
            finish();
        }
    }

    private void loadData() {
        presenter.loadData();
    }

    @Override
    public void onScanEnded() {//display data on screen
        scanEnded = true;
        updateCleanButton();
        mProgressBar.setVisibility(View.GONE);

        //expand all to display all items.
        for (int i = 0; i < items.size(); i++) {
            MultiItemEntity item = items.get(i);
            // Only category rows still not shown are expanded and refreshed; rows already shown
            // are left alone.
            if (item.getItemType() == JunkCategory.TYPE) {
                JunkCategory category = (JunkCategory) item;
                if (!category.shown) {
                    category.shown = true;
                    refreshItem(i);
                }
            }
        }

        // Click listeners are attached only here, so rows cannot be opened or ticked while the
        // scan runs.
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
    }

    void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MultiItemEntity item = items.get(position);
        if (item.getItemType() == JunkCategory.TYPE) {//enter detail page
            JunkCategory category = (JunkCategory) item;
            // The junk_files category and categories with size 0 do not open a detail page.
            if (!TextUtils.equals(category.name, getString(R.string.junk_files))
                    && category.totalSize > 0) {// just click when size!=0;
                openDescPage(category.name);
            }
        }
    }

    boolean onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.checkbox_item_home_content) {
            boolean checked = ((CheckBox) view).isChecked();//toggle
            // The presenter updates the selection, then the button is redrawn from the new
            // selectedSize and the row refreshed.
            presenter.setItemChecked(checked, position);
            updateCleanButton();
            this.adapter.notifyItemChanged(position);
        }
        return true;
    }

    /**
     * open sub items page
     * @param pageName name of sub items
     */
    private void openDescPage(String pageName) {
        Intent intent = new Intent(this, DescActivity.class);
        intent.putExtra("page_name", pageName);
        startActivity(intent);
    }

    @Override
    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
        // Scrolls back to the top after a full refresh.
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public void updateHeaderSize() {
        // SizeFormatter.split returns the number and the unit as separate strings so they can be
        // sized differently.
        SizeText sizeText = SizeFormatter.split(dataManager.totalSize);
        SpannableStringBuilder sb = new SpannableStringBuilder(sizeText.value).append(sizeText.unit);
        // Only the number gets the h1 size; the unit keeps the default size. For example, with
        // "12.5" and "MB" the span covers characters 0 to 3.
        sb.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.text_size_h1)), 0, sizeText.value.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextViewHeaderSize.setText(sb);
    }

    @Override
    public void updateCleanButton() {
        if (!scanEnded) {//like "stop"
            mButtonClean.setText(getString(R.string.button_text_stop));
        } else {
            long size = dataManager.selectedSize;
            mButtonClean.setText(String.format(getString(R.string.button_text_clean), SizeFormatter.format(size)));
            // With nothing selected, the button cannot be clicked and shows the disabled
            // background.
            if (size == 0) {
                mButtonClean.setClickable(false);
                mButtonClean.setBackgroundResource(R.drawable.selector_home_button_background_disable);
            } else {
                mButtonClean.setClickable(true);
                mButtonClean.setBackgroundResource(R.drawable.selector_home_button_background);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_home_clean:
                onCleanClicked();
                break;
            case R.id.button_home_about:
                showAboutDialog();
                break;
            default:
                break;
        }
    }

    private void showAboutDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("V1.1.2")
                .setNegativeButton(R.string.quit, (dialog, which) -> dialog.dismiss())
                .setCancelable(true)
                .show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        initPresenter();

        initViews();

        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail page may have changed selections and DataManager's selectedSize, so the
        // button, header and all rows are redrawn on return.
        updateCleanButton();
        updateHeaderSize();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
