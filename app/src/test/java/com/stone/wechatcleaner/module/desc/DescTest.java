/*
 * Robolectric tests of the category detail screen, the export and export-detail screens and the
 * gallery. Every test makes real files under emulated external storage through file(), which also
 * registers each folder with ScanInput. scan() then walks the returning-user launcher into Home
 * and waits for the scan to end, and open() taps a Home row to reach DescActivity. Rx computation
 * work runs on the clock TestScheduler, and io work runs on the io one in tests that install it.
 * until() is the one loop that moves virtual time, io actions and the main looper together, and
 * setUp and tearDown reset prefs, Rx hooks and scan folders.
 */
package com.stone.wechatcleaner.module.desc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.util.PrefUtil;
import com.stone.wechatcleaner.data.item.ChildItem;
import com.stone.wechatcleaner.data.item.FileItem;
import com.stone.wechatcleaner.data.item.TimeGroups;
import com.stone.wechatcleaner.data.source.ScanInput;
import com.stone.wechatcleaner.module.export.ExportDetailActivity;
import com.stone.wechatcleaner.module.gallery.GalleryActivity;
import com.stone.wechatcleaner.module.home.HomeActivity;
import com.stone.wechatcleaner.module.launcher.LauncherActivity;
import com.stone.wechatcleaner.widget.CustomCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Each job starts at the launcher, scans files made here, and taps a Home category row. */
@RunWith(RobolectricTestRunner.class)
public class DescTest {
    private final TestScheduler clock = new TestScheduler(); // Observable.timer: launcher delay, scan queue pauses
    private final TestScheduler io = new TestScheduler(); // set as Rx io by tests that time the io work
    /**
     * Set by scan() and read by open() and the tests, so open() only works after scan() has run.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // FileProvider keeps its parsed roots in this static map; clearing it makes the provider
        // rebuild them against this test's storage folder, so content URIs for files made here
        // resolve.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // roots kept from an earlier test's storage folder
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Groups 0 to 3 cover every prefs group these tests write, such as normal_start in group
        // 0, so flags from an earlier test cannot change this one's launch.
        for (int g = 0; g <= 3; g++) PrefUtil.clearPrefs(g);
        // Every computation-scheduled timer now waits on clock, which only until() and explicit
        // advances move forward.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // With frames paused, the scan screen's endless animations only advance as the main
        // looper's clock is idled forward, so idling never spins forever.
        ShadowChoreographer.setPaused(true);
        // Marks external storage mounted, so the app reads and writes under
        // Environment.getExternalStorageDirectory(), where file() and exported() put their files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        for (int g = 0; g <= 3; g++) PrefUtil.clearPrefs(g);
        // Drops the TestScheduler hooks, including any io hook a test installed, so the next test
        // starts on Rx's default schedulers.
        RxJavaPlugins.reset();
        // Empties Junk's path lists, which live in a singleton and would otherwise carry this
        // test's folders into the next scan.
        ScanInput.clear();
    }

    /** A file of the given size and age (minutes) in the folder of scan category typeId. */
    static File file(int typeId, String name, int bytes, long ageMin) throws IOException {
        // Each category gets its own folder, for example wx/2 for chat images, so a scan of one
        // group only finds that category's files.
        File dir = new File(Environment.getExternalStorageDirectory(), "wx/" + typeId);
        dir.mkdirs();
        // The mapping mirrors ScanInput's order: typeId 2 lands in group 6, chatImagePaths, and
        // typeId 7 in group 1, saveFilePaths; adding the same folder again is ignored.
        ScanInput.add(8 - typeId, dir.getPath()); // group 8 - typeId scans category typeId
        File f = new File(dir, name);
        // The content is all zero bytes; only the length matters, and it becomes the size the
        // screens sum, such as 100 + 200 + 300 = 600B.
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[bytes]); }
        // Ages the file back from now: 180 minutes is 10,800,000 ms, three hours old, which puts c
        // under the before_two_hours header while age-0 files stay in the first section.
        f.setLastModified(System.currentTimeMillis() - ageMin * 60_000);
        return f;
    }

    void until(BooleanSupplier done) throws InterruptedException {
        // Each round gives real background threads 10 ms and moves virtual time by 1 s so timers
        // such as the launcher delay fire. It then runs queued io work and lets the main looper
        // deliver results, with 1000 rounds as the cap.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails the test if the condition still does not hold after the last round, instead of
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /** Launcher (returning user) → Home, whose scan runs to its end. */
    HomeActivity scan() throws InterruptedException {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // With normal_start set, the launcher takes the returning-user path and starts Home after
        // its delay, which until() lets pass.
        PrefUtil.putBoolean("normal_start", 0, true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        until(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        // Home is built from the launcher's own intent, so it receives whatever extras the
        // launcher passed.
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        TextView button = home.get().findViewById(R.id.bt_home_bottom);
        // The bottom button reads Stop while the scan runs; any other text means the scan reached
        // its end.
        until(() -> !button.getText().toString().equals(home.get().getString(R.string.stop)));
        return home.get();
    }

    static <V extends View> V lay(V view) {
        // Exact 1080 by 5000 px specs give the RecyclerView room to bind every row of these short
        // lists, since findViewHolderForAdapterPosition returns null for rows that are not laid
        // out.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
        return view;
    }

    static View row(RecyclerView list, int position) {
        // Lays the list out again before every lookup, so rows changed by a previous click are
        // rebound first; a position with no bound holder throws NullPointerException here.
        return lay(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the Home row of category typeId and starts the DescActivity it asks for. */
    DescActivity open(int typeId) {
        // The clicked row is taken to sit at the same index as its FileItem in TimeGroups.items,
        // with section headers counted in between.
        List<MultiItemEntity> items = TimeGroups.getInstance().items;
        // The loop stops at the first FileItem whose typeId matches; if the scan made no such row,
        // the index runs past the end and get() throws.
        int position = 0;
        while (!(items.get(position) instanceof FileItem) || ((FileItem) items.get(position)).typeId != typeId) position++;
        row(home.get().findViewById(R.id.recyclerview_home), position).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(DescActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the captured intent hands it the extras Home chose for the
        // tapped row.
        return Robolectric.buildActivity(DescActivity.class, intent).setup().get();
    }

    static List<?> data(RecyclerView list) {
        // The cast assumes a BaseQuickAdapter; getData() gives its rows, headers included, so the
        // size tracks sections collapsing and expanding.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    @Test
    public void detailListsFilesUnderAgeHeaders() throws Exception {
        // Category 2 gets a and b at age 0 and c at 180 minutes, so two time sections; d goes to
        // category 7 to show a second, non-image layout.
        file(2, "a.jpg", 100, 0);
        File gone = file(2, "b.jpg", 200, 0);
        file(2, "c.jpg", 300, 180);
        file(7, "d.txt", 400, 0);
        scan();
        assertTrue(gone.delete()); // removed after the scan: its row shows the error image
        DescActivity desc = open(2);
        assertEquals(desc.getString(R.string.chat_image), ((TextView) desc.findViewById(R.id.tv_header_title)).getText().toString());
        RecyclerView list = desc.findViewById(R.id.recyclerview_desc);
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        assertEquals(4, grid.getSpanCount());
        assertEquals(5, data(list).size()); // header, 2 files, header, 1 file: all expanded
        // Headers span all 4 columns and each image takes 1, so a header always starts a fresh
        // grid row.
        assertEquals(4, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        assertEquals(desc.getString(R.string.before_two_hours),
                ((TextView) row(list, 3).findViewById(R.id.tv_section_name_desc)).getText().toString());
        // Looked up by name, so the test holds whatever order a and b take within their section.
        ImageView missing = row(list, at(list, "b.jpg")).findViewById(R.id.iv_item_grid_desc);
        assertEquals(R.mipmap.image_error, shadowOf(missing.getDrawable()).getCreatedFromResId());
        // Tapping the first header collapses it: its two file rows leave the data, so 5 becomes 3,
        // and a second tap brings them back.
        row(list, 0).performClick();
        assertEquals(3, data(list).size());
        row(list, 0).performClick();
        assertEquals(5, data(list).size());
        desc.findViewById(R.id.rl_header_back).performClick();
        assertTrue(desc.isFinishing());

        desc = open(7);
        assertEquals(desc.getString(R.string.save_file), ((TextView) desc.findViewById(R.id.tv_header_title)).getText().toString());
        list = desc.findViewById(R.id.recyclerview_desc);
        // Category 7 is the save_file list, shown in one column with its header plus d, 2 rows.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals(2, data(list).size());
    }

    /** Three images in chat images: a (100 B) and b (200 B) in the first section, c (300 B) in the second. */
    DescActivity chatImages() throws Exception {
        file(2, "a.jpg", 100, 0);
        file(2, "b.jpg", 200, 0);
        file(2, "c.jpg", 300, 180);
        scan();
        // Home is paused as it would be under another screen; the selection test later resumes it
        // to read the chosen size back.
        home.pause();
        return open(2);
    }

    static int color(View v) {
        // Throws ClassCastException unless the view's background is a plain ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void selectionFollowsCheckboxesAndReachesHome() throws Exception {
        DescActivity desc = chatImages();
        RecyclerView list = desc.findViewById(R.id.recyclerview_desc);
        CustomCheckBox header = desc.findViewById(R.id.custom_checkbox_header);
        TextView confirm = desc.findViewById(R.id.tv_desc_bottom_confirm);
        View export = desc.findViewById(R.id.tv_desc_bottom_export);
        // on and off are the export button's two background colors: enabled once any file is
        // selected, unavailable otherwise.
        int on = desc.getResources().getColor(R.color.colorExportButton), off = desc.getResources().getColor(R.color.colorUnavailable);
        assertEquals(off, color(export));
        // The header checkbox selects every file of the screen, 100 + 200 + 300 = 600B; the
        // confirm label updates through the looper, hence until().
        header.performClick();
        until(() -> confirm.getText().toString().equals(desc.getString(R.string.confirm, "600B")));
        assertEquals(on, color(export));
        // Check status 2 means all of a section's files are checked, 1 some and 0 none, as the
        // following steps show.
        assertEquals(2, ((CustomCheckBox) row(list, 3).findViewById(R.id.custom_checkbox_item_desc_section)).getCheckStatus());
        assertTrue(((CheckBox) row(list, 4).findViewById(R.id.checkbox_item_grid_desc)).isChecked());
        header.performClick();
        until(() -> confirm.getText().toString().equals(desc.getString(R.string.confirm, "0B")));
        assertEquals(off, color(export));
        assertFalse(((CheckBox) row(list, 4).findViewById(R.id.checkbox_item_grid_desc)).isChecked());

        row(list, 3).findViewById(R.id.custom_checkbox_item_desc_section).performClick(); // section of c
        // Only c, 300B, is chosen, so the second section is full while the screen header drops to
        // partial, status 1.
        until(() -> confirm.getText().toString().equals(desc.getString(R.string.confirm, "300B")));
        assertTrue(((CheckBox) row(list, 4).findViewById(R.id.checkbox_item_grid_desc)).isChecked());
        assertEquals(1, header.getCheckStatus());
        assertEquals(on, color(export));
        row(list, 1).findViewById(R.id.checkbox_item_grid_desc).performClick(); // one file of the first section
        shadowOf(Looper.getMainLooper()).idle();
        // The first grid row may be a or b, so its size is read from the data instead of assumed;
        // the total is then 300 plus 100 or 200.
        long first = ((ChildItem) data(list).get(1)).fileSize;
        assertEquals(desc.getString(R.string.confirm, (300 + first) + "B"), confirm.getText().toString());
        assertEquals(1, ((CustomCheckBox) row(list, 0).findViewById(R.id.custom_checkbox_item_desc_section)).getCheckStatus());
        // Adding the other file of the first section fills it, status 2, and with c already chosen
        // every section is full, so the header turns 2 as well.
        row(list, 2).findViewById(R.id.checkbox_item_grid_desc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((CustomCheckBox) row(list, 0).findViewById(R.id.custom_checkbox_item_desc_section)).getCheckStatus());
        assertEquals(2, header.getCheckStatus());
        // Unchecking that file again leaves the header partial.
        row(list, 2).findViewById(R.id.checkbox_item_grid_desc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, header.getCheckStatus());

        // Confirm closes the screen; once Home resumes, its bottom button shows the size kept from
        // this screen, 300 plus the first row's size.
        confirm.performClick();
        assertTrue(desc.isFinishing());
        home.resume();
        assertEquals(home.get().getString(R.string.clean_size, (300 + first) + "B"),
                ((TextView) home.get().findViewById(R.id.bt_home_bottom)).getText().toString());
    }

    static int at(RecyclerView list, String name) {
        List<?> data = data(list);
        // Matches ChildItem rows by file name, skipping headers; -1 means absent, and row() would
        // then fail on the missing holder.
        for (int i = 0; i < data.size(); i++) if (data.get(i) instanceof ChildItem && ((ChildItem) data.get(i)).fileName.equals(name)) return i;
        return -1;
    }

    Intent started(android.app.Activity activity) throws InterruptedException {
        // Waits through until() because the started intent can arrive after the tap returns;
        // getNextStartedActivity() then removes it, so a later call sees only newer starts.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static int icon(RecyclerView list, int position) {
        // Reads the resource id of the icon's background, which is how the audio rows show play or
        // pause.
        return shadowOf(row(list, position).findViewById(R.id.iv_item_icon_linear_desc).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tapOpensGalleryPlaysAudioOrOffersFile() throws Exception {
        File voice = file(3, "v.amr", 500, 0);
        // Gives the shadow media player a 60 s duration for this path so the voice file can be
        // prepared and played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        File jpg = file(7, "e.jpg", 10, 0);
        file(7, "f.txt", 20, 0);
        DescActivity desc = chatImages();
        RecyclerView list = desc.findViewById(R.id.recyclerview_desc);
        row(list, 2).performClick(); // second image of the first section
        Intent gallery = started(desc);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("gallery_position", -1));
        // pathList holds only the two images of the tapped section, in list order, and
        // gallery_position 1 points at the tapped one within it.
        assertEquals(Arrays.asList(((ChildItem) data(list).get(1)).filePath, ((ChildItem) data(list).get(2)).filePath),
                TimeGroups.getInstance().pathList);
        desc.finish();

        desc = open(3);
        list = desc.findViewById(R.id.recyclerview_desc);
        assertEquals(R.mipmap.amr_play, icon(list, 1));
        // Each tap toggles playback: the first turns the icon to pause with the overlay visible,
        // the second turns it back to play with a pause toast.
        row(list, 1).performClick();
        assertEquals(R.mipmap.amr_pause, icon(list, 1));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.view_item_audio_background).getVisibility());
        row(list, 1).performClick();
        assertEquals(R.mipmap.amr_play, icon(list, 1));
        assertEquals(desc.getString(R.string.pause), ShadowToast.getTextOfLatestToast());
        desc.finish();

        desc = open(7);
        list = desc.findViewById(R.id.recyclerview_desc);
        // In the file category an image still opens the gallery, with a one-path pathList at
        // position 0, while the text file goes to an outside viewer.
        row(list, at(list, "e.jpg")).performClick();
        gallery = started(desc);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(0, gallery.getIntExtra("gallery_position", -1));
        assertEquals(Arrays.asList(jpg.getPath()), TimeGroups.getInstance().pathList);
        row(list, at(list, "f.txt")).performClick();
        Intent view = started(desc);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The viewer gets a FileProvider content URI, which relies on the roots cleared in setUp
        // matching this test's storage.
        assertTrue(view.getData().toString().startsWith("content://com.stone.wechatcleaner.fileprovider/"));
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void exportCopiesWithProgressCancelAndFreeSpaceCheck() throws Exception {
        // Export target for images; a.jpg already exists there, so the first exported a must take
        // a new name.
        File folder = new File(Environment.getExternalStorageDirectory(), "cleanerforwechat_export/image");
        folder.mkdirs();
        new File(folder, "a.jpg").createNewFile(); // a name already taken
        File big = file(5, "big.mp4", 1, 0);
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            // 1L << 30 is 1,073,741,824 bytes, so the video's length is the free space plus 1 GiB;
            // this is what later makes its export refuse.
            sparse.setLength(big.getFreeSpace() + (1L << 30)); // more than is free, without using the room
        }
        DescActivity desc = chatImages();
        // Installed after the scan has run on real io, so only the export's copying waits for
        // io.triggerActions().
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        TextView confirm = desc.findViewById(R.id.tv_desc_bottom_confirm);
        desc.findViewById(R.id.custom_checkbox_header).performClick();
        until(() -> confirm.getText().toString().equals(desc.getString(R.string.confirm, "600B")));
        View export = desc.findViewById(R.id.tv_desc_bottom_export);
        export.performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress maximum is the number of selected files, 3.
        assertEquals(3, progress.getMax());
        // Cancel is pressed before any io work runs, so the copy is queued but not started.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());
        io.triggerActions(); // the copy would run here
        shadowOf(Looper.getMainLooper()).idle();
        // Only the existing a.jpg remains and no success toast came, so the cancelled copy wrote
        // nothing when its queued work ran.
        assertEquals(1, folder.list().length);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Two full exports with clashing names: round one gives a_1 (a.jpg taken), b and c; round
        // two gives a_2, b_1 and c_1, seven names in all.
        for (int round = 0; round < 2; round++) {
            export.performClick();
            until(() -> desc.getString(R.string.export_success).equals(ShadowToast.getTextOfLatestToast()));
            ProgressDialog done = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals(3, done.getProgress());
            assertFalse(done.isShowing());
            // Clearing the toast makes the next round wait for its own success message.
            ShadowToast.reset();
        }
        List<String> names = Arrays.asList(folder.list());
        Collections.sort(names);
        assertEquals(Arrays.asList("a.jpg", "a_1.jpg", "a_2.jpg", "b.jpg", "b_1.jpg", "c.jpg", "c_1.jpg"), names);
        // c_1 carries c's 300 bytes, so the copy holds the content, not just the name.
        assertEquals(300, new File(folder, "c_1.jpg").length());
        desc.finish();

        DescActivity video = open(5);
        video.findViewById(R.id.custom_checkbox_header).performClick();
        video.findViewById(R.id.tv_desc_bottom_export).performClick();
        // The free-space check fails before any copying: an alert with the fail message shows, and
        // no video folder is created.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(video.getString(R.string.export_fail_message), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        assertFalse(new File(folder.getParentFile(), "video").exists());
    }

    static File exported(String path, int bytes) throws IOException {
        // Writes straight into the export folder, as if an earlier export had made the file; bytes
        // gives each a distinct size.
        File f = new File(Environment.getExternalStorageDirectory(), "cleanerforwechat_export/" + path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[bytes]); }
        return f;
    }

    static RecyclerView tab(ExportDetailActivity detail, int index) {
        // Pager fragments are found by the tag FragmentPagerAdapter gives them, android:switcher
        // plus pager id plus page index; the result is null until that page has been created.
        Fragment page = detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_copy_detail + ":" + index);
        return page == null ? null : page.getView().findViewById(R.id.recyclerview_detail);
    }

    @Test
    public void exportDetailTabsSelectDeleteOpenAndStorePath() throws Exception {
        File x = exported("image/x.jpg", 10), y = exported("image/y.jpg", 20);
        File voice = exported("audio/v.amr", 30);
        exported("file/f.txt", 40);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // A chat-audio file gives Home an audio row, whose detail screen leads to the export
        // detail.
        file(3, "w.amr", 50, 0);
        scan();
        DescActivity desc = open(3);
        desc.findViewById(R.id.tv_desc_bottom_view_export).performClick();
        Intent intent = shadowOf(desc).getNextStartedActivity();
        ExportDetailActivity detail = Robolectric.buildActivity(ExportDetailActivity.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.vp_copy_detail);
        assertEquals(5, ((TabLayout) detail.findViewById(R.id.tab_layout_copy_detail)).getTabCount());
        assertEquals(2, pager.getCurrentItem()); // chat audio → the audio tab
        // Waits until all five pages exist with adapters, so the test can reach tabs that are not
        // on screen.
        until(() -> { for (int i = 0; i < 5; i++) if (tab(detail, i) == null || tab(detail, i).getAdapter() == null) return false; return true; });
        // Tabs 0 and 4 have no exported files, so each shows the adapter's single empty-view row.
        for (int i : new int[]{0, 4}) {
            assertEquals(1, tab(detail, i).getAdapter().getItemCount());
            assertEquals(BaseQuickAdapter.EMPTY_VIEW, tab(detail, i).getAdapter().getItemViewType(0));
        }
        RecyclerView images = tab(detail, 1), audio = tab(detail, 2), files = tab(detail, 3);
        assertEquals(3, ((GridLayoutManager) images.getLayoutManager()).getSpanCount());
        assertEquals(2, data(images).size());
        assertFalse(audio.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("f.txt", ((TextView) row(files, 0).findViewById(R.id.tv_name_detail_item)).getText().toString());

        // The header checkbox and delete button act on the current tab: unchecking audio's only
        // file drops the header to 0 and greys delete.
        CustomCheckBox header = detail.findViewById(R.id.custom_checkbox_header);
        View delete = detail.findViewById(R.id.tv_export_delete);
        int on = detail.getResources().getColor(R.color.colorExportDetailButton), off = detail.getResources().getColor(R.color.colorUnavailable);
        header.performClick();
        until(() -> ((CheckBox) row(audio, 0).findViewById(R.id.cb_detail_item_linear)).isChecked());
        assertEquals(on, color(delete));
        row(audio, 0).findViewById(R.id.cb_detail_item_linear).performClick();
        assertEquals(0, header.getCheckStatus());
        assertEquals(off, color(delete));
        // Tapping an audio row plays it behind a visible overlay; a second tap pauses and toasts.
        row(audio, 0).performClick();
        assertEquals(View.VISIBLE, row(audio, 0).findViewById(R.id.view_item_audio_background).getVisibility());
        row(audio, 0).performClick();
        assertEquals(detail.getString(R.string.pause), ShadowToast.getTextOfLatestToast());
        // A non-media file is handed to an outside viewer with ACTION_VIEW.
        row(files, 0).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());

        pager.setCurrentItem(1);
        // On the images tab a tap opens the gallery over that tab's two images, at the tapped
        // position.
        row(images, 1).performClick();
        Intent gallery = started(detail);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("gallery_position", -1));
        assertEquals(2, TimeGroups.getInstance().pathList.size());
        // The test takes x's row to be its index in pathList, the order the gallery was given.
        row(images, TimeGroups.getInstance().pathList.indexOf(x.getPath())).findViewById(R.id.cb_detail_item_grid).performClick();
        assertEquals(1, header.getCheckStatus());
        assertEquals(on, color(delete));
        // Only x is checked, so deleting shows a progress dialog titled deleting, removes x alone,
        // and leaves one image with the header back at 0.
        delete.performClick();
        assertEquals(detail.getString(R.string.deleting), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        until(() -> detail.getString(R.string.delete_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(x.exists());
        assertTrue(y.exists());
        assertEquals(1, data(images).size());
        assertEquals(0, header.getCheckStatus());

        // The store-path dialog names the export root, the parent of the image folder.
        detail.findViewById(R.id.tv_export_store_path).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail.getString(R.string.export_position_message, x.getParentFile().getParent()),
                text(ShadowDialog.getLatestDialog(), android.R.id.message));
    }

    /** Selects the audio tab's files with the header checkbox. */
    ExportDetailActivity selectAudio(ExportDetailActivity detail) throws InterruptedException {
        // Waits for the audio page to be created before clicking, since tab() returns null until
        // then.
        until(() -> tab(detail, 2) != null && tab(detail, 2).getAdapter() != null);
        detail.findViewById(R.id.custom_checkbox_header).performClick();
        // Row 1 is the second audio file; its checkbox shows that the selection reached every row,
        // not just the first.
        until(() -> ((CheckBox) row(tab(detail, 2), 1).findViewById(R.id.cb_detail_item_linear)).isChecked());
        return detail;
    }

    void runIo() {
        // The first idle lets a cancel or a screen teardown take effect before queued io deletions
        // run; the second delivers whatever they post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void exportDeleteStopsOnCancelOrRotationAndRestoredTabsStillWork() throws Exception {
        File x = exported("audio/x.amr", 10), y = exported("audio/y.amr", 20);
        file(3, "w.amr", 50, 0);
        scan();
        DescActivity desc = open(3);
        desc.findViewById(R.id.tv_desc_bottom_view_export).performClick();
        Intent intent = shadowOf(desc).getNextStartedActivity();
        ActivityController<ExportDetailActivity> controller = Robolectric.buildActivity(ExportDetailActivity.class, intent).setup();
        RxJavaPlugins.setIoSchedulerHandler(s -> io); // deletions wait for io.triggerActions()
        ExportDetailActivity detail = selectAudio(controller.get());
        detail.findViewById(R.id.tv_export_delete).performClick();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The progress dialog was cancelled before io work ran, so the queued deletes must leave
        // both files and keep the selection at header status 2.
        runIo();
        assertTrue(x.exists() && y.exists());
        assertEquals(2, ((CustomCheckBox) detail.findViewById(R.id.custom_checkbox_header)).getCheckStatus());

        detail.findViewById(R.id.tv_export_delete).performClick();
        Bundle state = new Bundle(); // rotated while deleting: the deletion stops with the screen
        // The screen saves its state and is torn down while the delete is still queued; after
        // runIo both files must still exist.
        controller.saveInstanceState(state).pause().stop().destroy();
        runIo();
        assertTrue(x.exists() && y.exists());

        // the new screen's tabs are restored from the state, not created anew
        ExportDetailActivity restored = selectAudio(Robolectric.buildActivity(ExportDetailActivity.class, intent).setup(state).get());
        // The restored screen's delete runs through until(), which triggers io, so both files go
        // and the header clears.
        restored.findViewById(R.id.tv_export_delete).performClick();
        until(() -> restored.getString(R.string.delete_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(x.exists() || y.exists());
        assertEquals(0, ((CustomCheckBox) restored.findViewById(R.id.custom_checkbox_header)).getCheckStatus());
    }

    static Set<String> indicators(ViewPager pager) {
        Set<String> shown = new HashSet<>();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: attached and laid out
        // A ViewPager keeps only the current page and its neighbours as children, so the set shows
        // which pages are built, not all of them.
        for (int i = 0; i < pager.getChildCount(); i++)
            shown.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_position_indicator)).getText().toString());
        return shown;
    }

    @Test
    public void galleryPagesFromTheTappedImage() throws Exception {
        file(2, "d.jpg", 400, 0);
        DescActivity desc = chatImages(); // first section: a, b, d
        // Row 3 is the third image of the first section, so the gallery opens at position 2 of 3.
        row(desc.findViewById(R.id.recyclerview_desc), 3).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started(desc)).setup().get();
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());
        // Indicators read position + 1 over count; at index 2 the pager holds pages 2 and 3, and
        // after jumping to 0 it holds 1 and 2.
        assertEquals(new HashSet<>(Arrays.asList("2/3", "3/3")), indicators(pager));
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new HashSet<>(Arrays.asList("1/3", "2/3")), indicators(pager));
        gallery.findViewById(R.id.iv_back_gallery).performClick();
        assertTrue(gallery.isFinishing());
    }
}
