/*
 * Detail page for one junk category, chosen by the "page_name" extra. Picture and video show their
 * files in a four-column grid; audio and anything else use a padded list. The user can tick single
 * files or the whole page, and tapping a file opens it in a viewer app. Selections are written
 * straight into the shared JunkCategory and into DataManager's running selectedSize, so the home
 * screen sees the same totals when it resumes. onCreate must call initPageData before initViews,
 * because initViews uses the adapter and page data set there.
 */
package com.evlaria.view.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlaria.R;
import com.evlaria.base.util.MimeTypes;
import com.evlaria.base.util.SizeFormatter;
import com.evlaria.data.model.DataManager;
import com.evlaria.data.model.JunkCategory;
import com.evlaria.data.model.JunkFile;
import com.evlaria.view.adapter.ItemGridAdapter;
import com.evlaria.view.adapter.ItemListAdapter;
import com.evlaria.view.decoration.GridSpaceDecoration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class DescActivity extends AppCompatActivity {

    @BindView(R.id.tv_title_desc)
    TextView mTextViewTitle;
    @BindView(R.id.checkbox_desc_header)
    CheckBox mCheckboxHeader;
    @BindView(R.id.recyclerview_desc)
    RecyclerView mRecyclerView;
    @BindView(R.id.bt_desc_clean)
    Button mButtonClean;

    /**
     * Either an ItemGridAdapter or an ItemListAdapter; the list one carries a header view, which
     * shifts its adapter positions.
     */
    private BaseQuickAdapter<JunkFile, BaseViewHolder> adapter;
    /**
     * The category's own list object, so toggling selected here changes the shared data.
     */
    private List<JunkFile> items;
    private String pageName;
    private boolean allSelected;

    private DataManager dataManager;
    private JunkCategory pageData;

    /**
     * The extra is compared with localized strings; any name matching none of picture, video or
     * audio falls back to the other category in list form.
     */
    private void initPageData() {
        dataManager = DataManager.getInstance();
        pageName = getIntent().getStringExtra("page_name");
        if (TextUtils.equals(getString(R.string.picture), pageName)) {
            pageData = dataManager.picture;
            initPage(0);
        } else if (TextUtils.equals(getString(R.string.video), pageName)) {
            pageData = dataManager.video;
            initPage(0);
        } else if (TextUtils.equals(getString(R.string.audio), pageName)) {
            pageData = dataManager.audio;
            initPage(1);
        } else {
            pageData = dataManager.other;
            initPage(1);
        }
    }

    /**
     * Type 0 selects the grid layout and any other value the list layout; allSelected is copied
     * from the category so the header checkbox opens in its saved state.
     */
    private void initPage(int type) {
        items = pageData.items;
        allSelected = pageData.allSelected;
        if (type == 0) {
            setupGridLayout();
        } else {
            setupListLayout();
        }
    }

    private void setupGridLayout() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        adapter = new ItemGridAdapter(items, pageName);
        mRecyclerView.addItemDecoration(new GridSpaceDecoration());
        mRecyclerView.setAdapter(adapter);
    }

    @SuppressLint("InflateParams")
    private void setupListLayout() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ItemListAdapter(items, pageName);
        mRecyclerView.setAdapter(adapter);

        // Two item_space views pad the top and bottom of the list; the header is why list rows sit
        // one position below their item index.
        View header = LayoutInflater.from(this).inflate(R.layout.item_space, null, false);
        View footer = LayoutInflater.from(this).inflate(R.layout.item_space, null, false);
        adapter.addHeaderView(header);
        adapter.addFooterView(footer);
    }

    private void initViews() {
        updateCleanButton();

        mTextViewTitle.setText(pageName);
        // Change animations are turned off so notifyItemChanged after a tick redraws the cell
        // without a cross-fade.
        DefaultItemAnimator animator = (DefaultItemAnimator) mRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        mCheckboxHeader.setChecked(allSelected);
        mCheckboxHeader.setOnClickListener(this::onHeaderCheckClick);
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
    }

    /**
     * Selects or deselects every item of this page.
     * @param selected selected flag
     */
    private void selectAll(boolean selected) {

        // The saved flag is updated first so the page reopens with the header checkbox in the same
        // state.
        pageData.allSelected = selected;

        // Only items whose flag actually changes adjust the global selectedSize, so calling this
        // twice with the same value does not count any size twice.
        for (int i = 0; i < items.size(); i++) {
            JunkFile item = items.get(i);
            if (item.selected != selected) {
                item.selected = selected;
                if (selected)
                    dataManager.selectedSize += item.size;//sum of items in all pages
                else
                    dataManager.selectedSize -= item.size;

                //the list adapter has a header view, so its positions are shifted by one
                if (adapter != null) {
                    if (adapter instanceof ItemGridAdapter) {
                        adapter.notifyItemChanged(i);
                    } else if (adapter instanceof ItemListAdapter) {
                        adapter.notifyItemChanged(i + 1);
                    }
                }
            }
        }

        // The page total is set outright rather than summed: with files of 2, 3 and 5 bytes and
        // totalSize 10, selecting all gives 10 and clearing gives 0.
        if (selected) {
            pageData.selectedSize = pageData.totalSize;
        } else {
            pageData.selectedSize = 0;
        }

        updateCleanButton();
    }

    /**
     * The checkbox has already toggled when the click arrives, so its new state is passed on.
     */
    void onHeaderCheckClick(View view) {
        selectAll(mCheckboxHeader.isChecked());
    }

    /**
     * A tap on the row itself opens the file; ticking happens only through the child checkbox.
     */
    void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        openFile(position);
    }

    /**
     * The position is used directly as an index into items, while notifyItemChanged below adds
     * getHeaderLayoutCount to it to reach the adapter row.
     */
    boolean onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        // Both the list and grid checkbox ids are accepted, since either adapter can be in use.
        if (id == R.id.checkbox_linear_desc_item || id == R.id.checkbox_item_grid_desc) {
            boolean checked = ((CheckBox) view).isChecked();

            JunkFile item = items.get(position);
            item.selected = checked;
            if (checked) {
                pageData.selectedSize += item.size;
                dataManager.selectedSize += item.size;

                // Ticking one file may complete the page, so all items are scanned; the first
                // unticked one stops the scan.
                boolean all = true;
                for (int i = 0; i < items.size(); i++)
                    if (!items.get(i).selected) {
                        all = false;
                        break;
                    }
                pageData.allSelected = all;
                mCheckboxHeader.setChecked(all);
            } else {
                pageData.selectedSize -= item.size;
                dataManager.selectedSize -= item.size;
                // Unticking any file clears the all-selected state, but only when it was set.
                if (mCheckboxHeader.isChecked()) {
                    mCheckboxHeader.setChecked(false);
                    pageData.allSelected = false;
                }
            }
            this.adapter.notifyItemChanged(position + this.adapter.getHeaderLayoutCount());
            updateCleanButton();
        }
        // Reports the click as handled whichever child was hit.
        return true;
    }

    /**
     * Picture and video pages use a fixed MIME type; other pages derive it from the file name
     * through MimeTypes.
     */
    private void openFile(int position) {
        JunkFile item = items.get(position);
        File file = new File(item.path);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String mimeType;
        if (TextUtils.equals(getString(R.string.picture), pageName))
            mimeType = "image/jpeg";
        else if (TextUtils.equals(getString(R.string.video), pageName))
            mimeType = "video/mp4";
        else
            mimeType = MimeTypes.getMimeType(item.fileName);

        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(this, getString(R.string.fileprovider_name), file)
                : Uri.fromFile(file);

        // Read and write grants let the receiving app open the content Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);

        // When no app handles the type, the exception is only logged and nothing opens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void updateCleanButton() {
        // Shows this page's selectedSize, not DataManager's global total.
        mButtonClean.setText(String.format(getString(R.string.button_text_confirm), SizeFormatter.format(pageData.selectedSize)));
    }

    @OnClick({R.id.iv_desc_back, R.id.bt_desc_clean})
    public void onClick(View view) {
        // Back and clean both just close the page; the selection already lives in the shared data,
        // so nothing more is saved here.
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desc);
        ButterKnife.bind(this);

        initPageData();
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page's resume and pause to the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
