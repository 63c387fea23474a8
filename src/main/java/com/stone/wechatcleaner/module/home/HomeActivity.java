/*
 * Main scan screen. initView builds the collapsing header and the result list over the shared
 * TimeGroups instance, and initData creates the presenter and starts the scan. The presenter calls
 * back through the HomeView methods to insert or refresh rows, update the size circle and the
 * button, and mark the scan ready and then finished. The scanFinished flag decides whether the
 * clean button stops the scan or deletes the selection, and it also gates item taps and the
 * back-key cancel. Update prompts, the full-page ad and the first-run guide are driven by values
 * read through PrefUtil.
 */
package com.stone.wechatcleaner.module.home;

import android.content.Intent;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.App;
import com.stone.wechatcleaner.base.BaseActivity;
import com.stone.wechatcleaner.base.util.AnimationUtil;
import com.stone.wechatcleaner.base.util.DensityUtil;
import com.stone.wechatcleaner.base.util.FileSizeUtil;
import com.stone.wechatcleaner.base.util.MarketJumpUtil;
import com.stone.wechatcleaner.base.util.PackageUtil;
import com.stone.wechatcleaner.base.util.PrefUtil;
import com.stone.wechatcleaner.base.util.WeChatShareUtil;
import com.stone.wechatcleaner.data.item.FileItem;
import com.stone.wechatcleaner.data.item.TimeGroups;
import com.stone.wechatcleaner.module.desc.DescActivity;
import com.stone.wechatcleaner.widget.CircleScanView;
import com.stone.wechatcleaner.widget.CustomCheckBox;
import com.stone.wechatcleaner.widget.MaskSlideView;
import com.stone.wechatcleaner.widget.RippleView;

public class HomeActivity extends BaseActivity implements HomeContract.HomeView {
    private Button cleanButton;
    private RecyclerView recyclerView;
    private HomeAdapter junkAdapter;
    /**
     * The singleton scan result. The adapter reads scanResult.items directly, so rows appear by
     * changing that list and notifying positions, not by handing the adapter new data.
     */
    private TimeGroups scanResult;
    private TextView pathText;
    private HomeContract.HomePresenter presenter;
    private RippleView rippleView;
    private AlertDialog updateDialog;
    /**
     * Set only in onScanFinished and never cleared here. Until it is set, the clean button stops
     * the scan, item taps are ignored and back cancels the presenter.
     */
    private boolean scanFinished;
    /**
     * Set when the home key is seen and cleared once onResume has reported it, so each report
     * reflects only the latest departure.
     */
    private boolean leftByHome;
    private CircleScanView scanView;

    private void openTermsPage() {
        Intent intent = new Intent(this, DisplayActivity.class);
        intent.putExtra("display_type", 0);
        startActivity(intent);
    }

    private void openCleanAnim() {
        startActivity(new Intent(this, CleanAnimActivity.class));
    }

    /**
     * Passes both the list position and the FileItem's typeId. The only caller uses this just for
     * rows whose totalSize is above zero.
     */
    private void openDescPage(int position, int typeId) {
        Intent intent = new Intent(this, DescActivity.class);
        intent.putExtra("page_index", typeId);
        intent.putExtra("item_position", position);
        startActivity(intent);
    }

    /**
     * An empty or null link falls back to the market page rather than opening a URL.
     */
    private void downloadUpdate(String url) {
        if (!TextUtils.isEmpty(url)) {
            MarketJumpUtil.openUrl(this, url);
        } else {
            MarketJumpUtil.openMarket();
        }
    }

    /**
     * An automatic check is dropped entirely once the user has ticked the box to stop showing the
     * dialog, while a manual check always goes on. For example, dontShow true with manually false
     * does nothing. dontShow false passes manually through unchanged, so an automatic check on an
     * up-to-date app stays silent.
     */
    private void checkUpdate(boolean manually) {
        boolean dontShow = PrefUtil.getBoolean2("not_show_update_dialog", 0);
        if (dontShow) {
            if (manually) {
                showUpdateDialog(true);
            }
        } else {
            showUpdateDialog(manually);
        }
    }

    /**
     * Compares the stored version_code with 1302. At or below it, nothing is offered and only a
     * manual check shows the up-to-date toast. Above it, a dialog is built from the stored name,
     * log and link, unless a dialog is already on screen, so a second one is never stacked.
     */
    private void showUpdateDialog(boolean manually) {
        int latestCode = PrefUtil.getInt2("version_code", 2);
        if (1302 >= latestCode) {
            if (manually) {
                Toast.makeText(App.getInstance(), R.string.latest_version, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (updateDialog == null || !updateDialog.isShowing()) {
                String version = PrefUtil.getString2("version_name", 2);
                final String updateLog = PrefUtil.getString2("update_log", 2);
                final String downloadLink = PrefUtil.getString2("download_link", 2);
                View dialogView = View.inflate(this, R.layout.layout_update_dialog, null);
                TextView text = (TextView) dialogView.findViewById(R.id.title_dialog_update);
                LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.ll_dialog_update);
                CheckBox checkbox = (CheckBox) dialogView.findViewById(R.id.checkbox_dialog_update);
                // A tap anywhere on the row toggles the checkbox, and the checkbox listener stores
                // the choice at once rather than when the dialog closes.
                layout.setOnClickListener(v -> checkbox.performClick());
                checkbox.setOnCheckedChangeListener((buttonView, isChecked) ->
                        PrefUtil.putBoolean("not_show_update_dialog",
                                0,
                                isChecked));
                // Turns literal backslash-n pairs in the stored log into real line breaks, so a
                // log stored as one line can show several.
                text.setText(updateLog.replace("\\n", "\n"));
                String title = getString(R.string.new_version) + version;
                updateDialog = new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setView(dialogView)
                        .setPositiveButton(R.string.update, (dialog, id) -> {
                            downloadUpdate(downloadLink);
                            dialog.dismiss();
                        })
                        .setNegativeButton(R.string.ignore, (dialog, id) -> dialog.cancel())
                        .create();
                updateDialog.show();
            }
        }
    }

    /**
     * Must run before initList, which binds the adapter to scanResult.items and starts scanView's
     * animation, both set up here.
     */
    private void initHeader() {
        scanResult = TimeGroups.getInstance();
        // Resets the shared result before a new scan fills it; the adapter created later wraps
        // this same instance's items list.
        scanResult.reset();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        RelativeLayout header = (RelativeLayout) findViewById(R.id.rl_home_header);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout_home);
        scanView = (CircleScanView) findViewById(R.id.circle_scan_view_home_header);
        setSupportActionBar(toolbar);
        // From Lollipop on, the toolbar area grows by the status bar height and is padded down by
        // the same amount. Its minimum height rises too, so the collapsed bar keeps its full
        // height below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = DensityUtil.getStatusBarHeight(this);
            ViewGroup.LayoutParams lp = collapsingToolbarLayout.getLayoutParams();
            lp.height += statusBarHeight;
            collapsingToolbarLayout.setLayoutParams(lp);
            collapsingToolbarLayout.setPadding(0, statusBarHeight, 0, 0);
            collapsingToolbarLayout.setMinimumHeight(collapsingToolbarLayout.getMinimumHeight() + statusBarHeight);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name_inner);
            actionBar.setElevation(0.0F);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout_home);
            appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
                int range = appBarLayout1.getTotalScrollRange();
                // verticalOffset runs from 0 when fully expanded to -range when fully collapsed,
                // so equality means the bar is fully collapsed.
                if (-verticalOffset == range) {
                    collapsingToolbarLayout.setTitleEnabled(true);
                    // Collapsed: the title shows all bytes found in place of the scan circle.
                    collapsingToolbarLayout.setTitle(FileSizeUtil.formatSize(scanResult.totalSize));
                    AnimationUtil.fadeOut(header);
                    scanView.setVisibility(View.INVISIBLE);
                } else if (-verticalOffset < range) {
                    // Only the first frame after leaving the collapsed state restores the circle
                    // and fades the header in; later frames skip this because the circle is
                    // already visible.
                    if (scanView.getVisibility() == View.INVISIBLE) {
                        scanView.setVisibility(View.VISIBLE);
                        AnimationUtil.fadeIn(header);
                    }
                    collapsingToolbarLayout.setTitleEnabled(false);
                    // Fade and shrink follow the scrolled fraction. With range 400 and offset
                    // -200, percentage is 0.5, so alpha is 0.5 and scale is 0.75; fully expanded
                    // gives alpha 1 and scale 1.
                    float v = 1.0f * verticalOffset;
                    float percentage = Math.abs(v / range);
                    scanView.setAlpha(1 - percentage);
                    scanView.setScaleX(1 - percentage / 2);
                    scanView.setScaleY(1 - percentage / 2);
                }
            });
        }
    }

    private void initList() {
        cleanButton = (Button) findViewById(R.id.bt_home_bottom);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_home);
        rippleView = (RippleView) findViewById(R.id.ripple_view_home_bottom);
        pathText = (TextView) findViewById(R.id.tv_home_header_path);
        // Draws the current size, and because scanFinished is still false here the button shows
        // the stop text.
        updateSizeView();
        updateCleanButton();
        showScanningPath(getString(R.string.wechat));
        scanView.startScanAnimation();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        junkAdapter = new HomeAdapter(scanResult.items);
        recyclerView.setAdapter(junkAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        junkAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Rows ignore taps while the scan runs. Afterwards only entries of type 101, which are
            // cast to FileItem, react to taps.
            if (scanFinished) {
                MultiItemEntity entity = scanResult.items.get(position);
                if (entity.getItemType() == 101) {
                    FileItem fileItem = (FileItem) entity;
                    // A zero total size leads to the "very clean" toast in place of the
                    // detail page.
                    if (fileItem.totalSize > 0) {
                        openDescPage(position, fileItem.typeId);
                    } else {
                        Toast.makeText(App.getInstance(), getString(R.string.very_clean), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // After the scan, deletion is requested first and then the animation screen opens; during
        // the scan the same button calls stop(false) on the presenter.
        cleanButton.setOnClickListener(v -> {
            if (scanFinished) {
                presenter.deleteSelected();
                openCleanAnim();
            } else {
                presenter.stop(false);
            }
        });
    }

    /**
     * Opens the ad page only when the stored full-page show value is non-zero, getCleanerAppInfo
     * returns null and the stored launch_count is exactly 2 or 5; any other count, such as 3,
     * skips it.
     */
    private void showAdIfNeeded() {
        int show = PrefUtil.getInt2("qq_ad_full_page_show", 3);
        if (show != 0) {
            if (PackageUtil.getCleanerAppInfo() == null) {
                int count = PrefUtil.getInt2("launch_count", 0);
                if (count == 2 || count == 5) {
                    startActivity(new Intent(this, AdActivity.class));
                }
            }
        }
    }

    /**
     * Shows the slide guide only once: the flag is stored as soon as the mask is added, so later
     * calls start the ripple instead. The mask gets an offset of 40dp plus the list's top
     * position, and ViewRemover takes it out of the holder when it is tapped.
     */
    private void showGuide() {
        boolean notShowGuide = PrefUtil.getBoolean2("not_show_guide", 0);
        if (!notShowGuide) {
            RelativeLayout holder = (RelativeLayout) findViewById(R.id.rl_holder);
            int offset = DensityUtil.dp2px(40) + recyclerView.getTop();
            MaskSlideView maskView = new MaskSlideView(this, offset);
            maskView.setTextKey(getString(R.string.guide_slide_intro_key));
            maskView.setTextNormal(getString(R.string.guide_slide_intro_normal));
            maskView.setOnClickListener(ViewRemover.create(holder));
            holder.addView(maskView);
            PrefUtil.putBoolean("not_show_guide",
                    0,
                    true);
        } else {
            rippleView.setVisibility(View.VISIBLE);
            rippleView.startRipple();
        }
    }

    /**
     * Fills the scanning template with a folder name. initList seeds it before the presenter
     * reports any folders.
     */
    @Override
    public void showScanningPath(String dirName) {
        pathText.setText(String.format(getString(R.string.scanning), dirName));
    }

    @Override
    public void onItemChanged(int position) {
        junkAdapter.notifyItemChanged(position);
    }

    /**
     * Order matters here: initHeader sets scanResult and scanView, which initList uses, and the ad
     * and update checks run after the views exist.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_home);
        initHeader();
        initList();
        showAdIfNeeded();
        checkUpdate(false);
    }

    /**
     * The presenter gets this view and starts the scan; its callbacks below rely on the list and
     * header built in initView.
     */
    @Override
    protected void initData() {
        presenter = new HomePresenterImpl(this);
        presenter.start();
    }

    /**
     * Notifies position 1 without scrolling, unlike an insert at the first row.
     */
    @Override
    public void onSecondItemInserted() {
        junkAdapter.notifyItemInserted(1);
    }

    /**
     * Scrolling to the top keeps a newly inserted first row in view.
     */
    @Override
    public void onFirstItemInserted() {
        junkAdapter.notifyItemInserted(0);
        recyclerView.scrollToPosition(0);
    }

    /**
     * The version item reads "1.3.2" unless the stored version_code is above 1302, in which case
     * it shows the new version's name.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        MenuItem item = menu.findItem(R.id.version);
        int latestCode = PrefUtil.getInt2("version_code", 2);
        if (1302 >= latestCode) {
            item.setTitle("1.3.2");
        } else {
            String updateVersion = PrefUtil.getString2("version_name", 2);
            String title = getString(R.string.new_version) + updateVersion;
            item.setTitle(title);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reports through trackOutType how the screen was left, and is skipped when the presenter was
     * never created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.trackOutType();
        }
    }

    /**
     * The menu key is consumed. Back during a scan cancels the presenter and then falls through to
     * the default handling, which still closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            leftByHome = true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!scanFinished) {
                presenter.cancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.terms_privacy_policy:
                openTermsPage();
                break;
            // Sharing also reports the byte count selected at that moment.
            case R.id.share:
                WeChatShareUtil.shareToWeChat(this, true);
                presenter.trackShare(scanResult.selectedSize);
                break;
            case R.id.version:
                checkUpdate(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-reads the sizes and redraws every row whenever the screen returns; the null check skips
     * this before the adapter exists. After a finished scan it reports where the user came back
     * from: 2 if the home key was seen since the last report, 3 otherwise.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (junkAdapter != null) {
            updateSizeView();
            updateCleanButton();
            junkAdapter.notifyDataSetChanged();
        }
        if (scanFinished) {
            int from;
            if (leftByHome) {
                from = 2;
            } else {
                from = 3;
            }
            presenter.trackResultType(from);
            leftByHome = false;
        }
    }

    @Override
    public void onItemUpdated() {
        junkAdapter.notifyItemChanged(1);
    }

    @Override
    public void onScanFinished() {
        scanFinished = true;
    }

    /**
     * Switches the list from scanning to results. The progress row goes away, the guide waits for
     * the circle's animations to end, and checkbox taps reach the presenter only from this point
     * on.
     */
    @Override
    public void onScanReady() {
        junkAdapter.hideProgress();
        scanView.setOnAllAnimEndListener(() -> showGuide());
        scanView.stopScanAnimation();
        AnimationUtil.fadeOut(pathText);
        junkAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            int id = view.getId();
            if (id == R.id.custom_checkbox_item_home_content) {
                CustomCheckBox checkBox = (CustomCheckBox) view;
                presenter.setItemSelected(checkBox.getCheckStatus(), position);
            }
        });
        // An empty 80dp footer leaves blank space after the last row.
        View footer = new View(this);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(80)));
        junkAdapter.addFooterView(footer);
    }

    @Override
    public void updateCleanButton() {
        if (scanFinished) {
            // Shows selectedSize, while the header shows totalSize.
            String size = FileSizeUtil.formatSize(scanResult.selectedSize);
            String text = String.format(getString(R.string.clean_size), size);
            cleanButton.setText(text);
        } else {
            cleanButton.setText(R.string.stop);
        }
    }

    /**
     * The thresholds are in binary megabytes. Above 1000 MiB (1,048,576,000 bytes) shows the
     * danger state and above 500 MiB the warning state; smaller totals leave the circle's state as
     * it was, since nothing here resets it. For example, 700 MiB gets only the warning.
     */
    @Override
    public void updateSizeView() {
        if (scanResult.totalSize > 1000 * 1024 * 1024) {
            scanView.showDangerState();
        } else if (scanResult.totalSize > 500 * 1024 * 1024) {
            scanView.showWarningState();
        }
        FileSizeUtil.SizeInfo info = FileSizeUtil.getSizeInfo(scanResult.totalSize);
        scanView.setSize(info.number);
        scanView.setSuffix(info.unit);
    }

    /**
     * Finishes this screen as well, so back does not return to the empty scan.
     */
    @Override
    public void openNoJunkPage() {
        startActivity(new Intent(this, NoJunkActivity.class));
        finish();
    }
}
