/*
 * Shows exported files in five tabs, one ExportDetailFragment per tab, with a header checkbox and
 * a delete button that act on the visible tab. It opens on the tab matching the "export_type"
 * extra. Fragments report their 0/1/2 check state through OnCheckStatusListener, which drives the
 * header checkbox and the delete button colour. fragmentMap tracks live fragments by position so
 * that the page listener and the buttons can reach the current one. Audio playback is released
 * when the screen is destroyed.
 */
package com.stone.wechatcleaner.module.export;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.BaseActivity;
import com.stone.wechatcleaner.base.util.AudioUtil;
import com.stone.wechatcleaner.base.util.DialogUtil;
import com.stone.wechatcleaner.widget.CustomCheckBox;

public class ExportDetailActivity extends BaseActivity implements ExportDetailFragment.OnCheckStatusListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CustomCheckBox headerCheckBox;
    private TextView storePathView;
    private TextView deleteButton;
    private String[] tabNames;
    private RelativeLayout headerBackView;
    /**
     * Position-to-fragment map filled by the adapter; entries stay null for pages not yet created.
     */
    private SparseArray<ExportDetailFragment> fragmentMap;


    @Override
    public void onCheckStatusChanged(int checkStatus) {
        headerCheckBox.setCheckStatus(checkStatus);
    }

    @Override
    public void onDeleteStateChanged(int checkStatus) {
        // State 0 (nothing selected) gets the unavailable colour, and states 1 and 2 get the
        // active button colour.
        if (checkStatus == 0) {
            deleteButton.setBackgroundColor(
                    getResources().getColor(R.color.colorUnavailable));
        } else {
            deleteButton.setBackgroundColor(
                    getResources().getColor(R.color.colorExportDetailButton));
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_export_detail);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_copy_detail);
        viewPager = (ViewPager) findViewById(R.id.vp_copy_detail);
        headerCheckBox = (CustomCheckBox) findViewById(R.id.custom_checkbox_header);
        storePathView = (TextView) findViewById(R.id.tv_export_store_path);
        deleteButton = (TextView) findViewById(R.id.tv_export_delete);
        headerBackView = (RelativeLayout) findViewById(R.id.rl_header_back);
    }

    @Override
    protected void initData() {
        fragmentMap = new SparseArray<>();
        tabNames = new String[]{
                getString(R.string.video),
                getString(R.string.image),
                getString(R.string.audio),
                getString(R.string.file),
                getString(R.string.others)
        };

        // This mapping must stay in step with DescPresenter.exportToFolder. For example, type 7
        // opens index 3, which tabNames labels as file.
        int curPage = 0;
        Intent intent = getIntent();
        int type = intent.getIntExtra("export_type", 0);
        switch (type) {
            case 4:
            case 5:
                curPage = 0;
                break;
            case 2:
            case 6:
                curPage = 1;
                break;
            case 3:
                curPage = 2;
                break;
            case 7:
                curPage = 3;
                break;
            default:
                curPage = 4;
                break;
        }
        tabLayout.setupWithViewPager(viewPager);
        // A limit equal to the tab count keeps every created page alive, so fragmentMap entries
        // stay valid and each tab keeps its selection.
        viewPager.setOffscreenPageLimit(tabNames.length);
        viewPager.setAdapter(new android.support.v4.app.FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                ExportDetailFragment fragment = new ExportDetailFragment();
                Bundle arg = new Bundle();
                arg.putInt("index", position);
                fragment.setArguments(arg);
                // fragmentMap gains a page when that page is created here, or restored in
                // instantiateItem. Until then, lookups for it return null.
                fragmentMap.put(position, fragment);
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation, the pager reuses existing fragments without calling getItem,
                // so they are recorded here as well.
                Object fragment = super.instantiateItem(container, position);
                fragmentMap.put(position, (ExportDetailFragment) fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return tabNames.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabNames[position];
            }
        });
        // Selecting the page before the listener is added means onPageSelected does not fire for
        // the initial page.
        viewPager.setCurrentItem(curPage);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Null while the page has not been created, in which case the header controls keep
                // their previous state.
                ExportDetailFragment currentFragment = fragmentMap.get(position);
                if (currentFragment != null) {
                    int checkState = currentFragment.getCheckState();
                    onCheckStatusChanged(checkState);
                    onDeleteStateChanged(checkState);
                }
            }
        });

        headerCheckBox.setOnClickListener(v -> {
            CustomCheckBox checkBox = (CustomCheckBox) v;
            // The box's status at click time is pushed to the delete button and to the current
            // page's fragment.
            int state = checkBox.getCheckStatus();
            ExportDetailFragment currentFragment = fragmentMap.get(viewPager.getCurrentItem());
            onDeleteStateChanged(state);
            currentFragment.setCheckState(state);
        });

        deleteButton.setOnClickListener(v -> {
            // Deletes only the selection of the page currently shown.
            ExportDetailFragment currentFragment = fragmentMap.get(viewPager.getCurrentItem());
            currentFragment.deleteSelected();
        });

        headerBackView.setOnClickListener(v -> finish());

        storePathView.setOnClickListener(view -> {
            DialogUtil.showExportPositionDialog(ExportDetailActivity.this);
        });
    }

    @Override
    protected boolean canExitOnBack() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any playback started from a fragment's audio tab.
        AudioUtil.getInstance().release();
    }
}
