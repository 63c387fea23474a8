/*
 * Robolectric tests of the Home screen: its scan, category rows and selection, the Clean flow, the
 * menu, and the update and ad pages. Each test enters Home through homeController(), which marks
 * the user as returning, passes the launcher's 1 s delay on the clock TestScheduler and builds
 * Home from the launcher's intent. Scan folders come from ScanInput and files from file() under
 * root. until() moves the clock by step ms a round and idles the main looper, while the io
 * TestScheduler, where installed, holds the scan's io work until triggered. Prefs, Rx hooks and
 * scan folders are reset around every test.
 */
package com.stone.wechatcleaner.module.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.b.a.a.g;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.util.PrefUtil;
import com.stone.wechatcleaner.data.item.TimeGroups;
import com.stone.wechatcleaner.data.source.ScanInput;
import com.stone.wechatcleaner.module.desc.DescActivity;
import com.stone.wechatcleaner.module.launcher.LauncherActivity;
import com.stone.wechatcleaner.widget.CircleScanView;
import com.stone.wechatcleaner.widget.MaskSlideView;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The home screen's jobs, each started from LauncherActivity (returning user) as the app starts Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final TestScheduler clock = new TestScheduler(); // Observable.timer: the launcher's delay and the scan queue's pauses
    /**
     * Scanned files sit under this folder of emulated external storage, made by file().
     */
    private final File root = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg");
    private final TestScheduler io = new TestScheduler(); // set as io scheduler: the scan waits for io.triggerActions()
    /**
     * Virtual milliseconds each until() round adds to clock; a test sets 0 to freeze timers.
     */
    private long step = 100;

    @Before
    public void setUp() {
        clearPrefs();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        ShadowChoreographer.setPaused(true); // endless scan animations: frames only run as the looper clock moves
        // Granted before any activity is built, so every test's launcher and scan run with them.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        clearPrefs();
        // Resets the computation hook and any io hook, so TestSchedulers never reach the next
        // test.
        RxJavaPlugins.reset();
        // Clears Junk's path lists, which outlive the test in their singleton.
        ScanInput.clear();
        for (String spot : new String[]{"YOUR_QQ_SPOT_ID", "YOUR_UPDATE_SPOT_ID"}) g.setReplyForTest(spot, null);
    }

    private static void clearPrefs() {
        // Groups 0 to 3 hold every pref these tests touch, including download_link in group 2.
        for (int group = 0; group <= 3; group++) PrefUtil.clearPrefs(group);
    }

    private File file(String path, int size) throws Exception {
        // Paths are relative to root, so for example junk/sub/b.log makes the sub folder as well.
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /** Lets the io scans, the queue's timers (by step ms a round) and the main looper run until the condition holds. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        // No io work is triggered here: tests that install the io scheduler trigger it themselves,
        // and others let real io threads run during the 10 ms sleeps; 600 rounds cap the wait.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            clock.advanceTimeBy(step, TimeUnit.MILLISECONDS);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private Intent next(Activity activity) {
        // Idling first lets a start posted to the looper happen; the call returns null when
        // nothing was started.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The launcher of a returning user opens Home after its 1 s splash. */
    private ActivityController<HomeActivity> homeController() {
        PrefUtil.putBoolean("normal_start", 0, true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // One virtual second fires the launcher's timer.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        Intent intent = next(launcher);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    private HomeActivity home() {
        return homeController().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(HomeActivity home, int position) {
        // No layout pass here: rows are found only among those the activity's own layout has
        // bound.
        return ((RecyclerView) home.findViewById(R.id.recyclerview_home)).findViewHolderForAdapterPosition(position).itemView;
    }

    private String button(HomeActivity home) {
        return text(home.getWindow().getDecorView(), R.id.bt_home_bottom);
    }

    @Test
    public void scanListsRecommendedAndCautionRowsThenGuideOrRipple() throws Exception {
        // The junk folder holds 3000 + 1000 bytes plus an empty file; emoji holds 500 bytes.
        File junk = file("junk/a.tmp", 3000), junk2 = file("junk/sub/b.log", 1000), empty = file("junk/empty", 0);
        File emoji = file("emoji/e.gif", 500);
        ScanInput.add(8, junk.getParent()); // wechat junk: recommended and preselected
        ScanInput.add(0, emoji.getParent()); // emoji: caution
        HomeActivity home = home();
        assertEquals("Stop", button(home));
        until(() -> button(home).startsWith("Clean"));
        assertEquals("Clean 3.9KB", button(home)); // the preselected 4000 bytes
        // The scan deletes the zero-byte file but leaves every file with content.
        assertFalse(empty.exists());
        assertTrue(junk.exists() && junk2.exists() && emoji.exists());
        View circle = home.findViewById(R.id.circle_scan_view_home_header);
        // The circle shows everything found, 4500 / 1024 = 4.39, shown as 4.4KB, while the button
        // shows only the preselected 4000 bytes, 3.9KB.
        assertEquals("4.4KB", ReflectionHelpers.getField(circle, "sizeText") + "" + ReflectionHelpers.getField(circle, "suffixText"));
        // The path line keeps one of the scanned names, with no fixed order among the three.
        assertTrue(text(home.getWindow().getDecorView(), R.id.tv_home_header_path).matches("Scanning: (a.tmp|b.log|e.gif)"));

        // Rows run section header, junk, section header, emoji: the recommended category comes
        // first, the caution one after.
        assertEquals(home.getString(R.string.recommend_clean), text(row(home, 0), R.id.tv_name_item_home_section));
        assertEquals(home.getString(R.string.wechat_junk), text(row(home, 1), R.id.tv_name_item_home_content));
        assertEquals("3.9KB", text(row(home, 1), R.id.tv_select_size_item_home_content));
        assertEquals(home.getString(R.string.caution_clean), text(row(home, 2), R.id.tv_name_item_home_section));
        assertEquals(home.getString(R.string.emoji), text(row(home, 3), R.id.tv_name_item_home_content));
        assertEquals("1 files", text(row(home, 3), R.id.tv_count_item_home_content));
        assertEquals("500B", text(row(home, 3), R.id.tv_size_item_home_content));

        ViewGroup holder = home.findViewById(R.id.rl_holder);
        // On this first run a guide overlay is added as the holder's second child; clicking it
        // removes it.
        until(() -> holder.getChildCount() == 2);
        assertTrue(holder.getChildAt(1) instanceof MaskSlideView);
        holder.getChildAt(1).performClick();
        assertEquals(1, holder.getChildCount());

        // A second Home, with the guide already seen, shows the ripple on the button instead and
        // no overlay.
        HomeActivity later = home();
        until(() -> later.findViewById(R.id.ripple_view_home_bottom).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ViewGroup) later.findViewById(R.id.rl_holder)).getChildCount());
    }

    @Test
    public void scanFindingNothingOpensNoJunkAndClosesHome() throws Exception {
        HomeActivity home = home();
        // With no folders registered the scan finds nothing; Home then finishes and starts
        // NoJunkActivity.
        until(home::isFinishing);
        assertEquals(NoJunkActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void stopShowsWhatWasFoundAndBackCancelsTheScan() throws Exception {
        File emoji = file("emoji/e.gif", 500);
        file("emoji/f.gif", 700);
        ScanInput.add(0, emoji.getParent());
        step = 0; // no time passes: the queue's 1 s pause after the emoji row never ends by itself
        HomeActivity home = home();
        // The two items are the caution section header and the emoji row, now holding both files.
        until(() -> TimeGroups.getInstance().items.size() == 2 && TimeGroups.getInstance().emojiGroup.fileCount == 2);
        assertEquals("Stop", button(home));
        home.findViewById(R.id.bt_home_bottom).performClick();
        until(() -> button(home).equals("Clean 0B")); // the caution row is not preselected
        assertEquals("2 files", text(row(home, 1), R.id.tv_count_item_home_content));
        // Stopping records is_manual_finish in prefs group 0.
        assertTrue(PrefUtil.getBoolean2("is_manual_finish", 0));
        clock.advanceTimeBy(5, TimeUnit.SECONDS); // the pause that was pending when Stop came
        RecyclerView list = home.findViewById(R.id.recyclerview_home);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        // Firing the pending pause after Stop leaves the list's last row view with one child.
        assertEquals(1, ((ViewGroup) list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView).getChildCount());

        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        HomeActivity other = home();
        io.triggerActions(); // every scan ends: the emoji row's 1 s pause is pending
        // Back arrives while that pause is pending and closes Home before the scan's end is
        // delivered.
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertNull(next(other)); // neither a result nor the no-junk page
        assertEquals("Stop", button(other)); // the closed Home never gets the scan's end
    }

    @Test
    public void scanCircleStopsWithItsScreenAndBuildsWithoutXmlTexts() {
        RxJavaPlugins.setIoSchedulerHandler(s -> io); // the scan never ends
        ActivityController<HomeActivity> controller = homeController();
        CircleScanView circle = controller.get().findViewById(R.id.circle_scan_view_home_header);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first frames start the loops
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Progress has moved from 0, so the animation loops are running.
        assertNotEquals(0f, (float) ReflectionHelpers.getField(circle, "progress"), 0f);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After Back and the full teardown, another second of frames must leave progress
        // unchanged: the loops stop with the screen.
        controller.pause().stop().destroy();
        float progress = ReflectionHelpers.getField(circle, "progress");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(progress, (float) ReflectionHelpers.getField(circle, "progress"), 0f);

        // Built in code with no XML attributes; drawing it into a 100 by 100 bitmap must not throw
        // and leaves sizeText empty, not null.
        CircleScanView inCode = new CircleScanView(RuntimeEnvironment.getApplication());
        inCode.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals("", ReflectionHelpers.getField(inCode, "sizeText"));
    }

    @Test
    public void checkboxSelectsWholeCategoryRowsOpenDescAndCollapsedTitleShowsSize() throws Exception {
        File junk = file("junk/a.tmp", 3000);
        File emoji = file("emoji/e.gif", 500);
        file("emoji/old/f.gif", 1548);
        ScanInput.add(8, junk.getParent());
        ScanInput.add(0, emoji.getParent());
        HomeActivity home = home();
        until(() -> button(home).startsWith("Clean"));
        // Only the 3000 junk bytes are preselected: 3000 / 1024 = 2.93, shown as 2.9KB.
        assertEquals("Clean 2.9KB", button(home));
        row(home, 3).findViewById(R.id.custom_checkbox_item_home_content).performClick(); // emoji: all 2048 bytes
        // Adding all 2048 emoji bytes gives 5048 / 1024 = 4.93, shown as 4.9KB.
        until(() -> button(home).equals("Clean 4.9KB"));
        row(home, 1).findViewById(R.id.custom_checkbox_item_home_content).performClick(); // junk: none
        // The junk row's checkbox empties its selection, leaving 2048 / 1024 = 2.0KB.
        until(() -> button(home).equals("Clean 2.0KB"));
        assertEquals("2.0KB", text(row(home, 3), R.id.tv_select_size_item_home_content));

        row(home, 3).performClick();
        Intent desc = next(home);
        assertEquals(DescActivity.class.getName(), desc.getComponent().getClassName());
        assertEquals(8, desc.getIntExtra("page_index", -1)); // the emoji type
        assertEquals(3, desc.getIntExtra("item_position", -1));

        ((AppBarLayout) home.findViewById(R.id.appbar_layout_home)).setExpanded(false, false);
        // With the app bar collapsed without animation, the size display moves to the toolbar
        // title.
        CollapsingToolbarLayout bar = home.findViewById(R.id.collapsing_toolbar_layout_home);
        until(() -> "4.9KB".equals(String.valueOf(bar.getTitle()))); // all bytes found, as the circle shows
    }

    @Test
    public void cleanDeletesTheSelectedFilesAndOpensTheAnimation() throws Exception {
        File junk = file("junk/a.tmp", 3000), junk2 = file("junk/sub/b.log", 1000), emoji = file("emoji/e.gif", 500);
        ScanInput.add(8, junk.getParent());
        ScanInput.add(0, emoji.getParent());
        HomeActivity home = home();
        until(() -> button(home).startsWith("Clean"));
        // Clean starts CleanAnimActivity and stores the selection in prefs: 4000 bytes, and not
        // all selected, since emoji was left out.
        home.findViewById(R.id.bt_home_bottom).performClick();
        assertEquals(CleanAnimActivity.class.getName(), next(home).getComponent().getClassName());
        assertEquals(4000, PrefUtil.getLong2("selected_size", 0));
        assertFalse(PrefUtil.getBoolean2("is_all_selected", 0));
        // The deletion runs after the start, so the test waits for both junk files to go while the
        // unselected emoji file stays.
        until(() -> !junk.exists() && !junk2.exists());
        assertTrue(emoji.exists());
        row(home, 1).performClick(); // the emptied junk row
        // An emptied category only toasts very_clean and opens no detail screen.
        assertEquals(home.getString(R.string.very_clean), ShadowToast.getTextOfLatestToast());
        assertNull(next(home));
    }

    @Test
    public void menuOpensTermsSharesToTheChatAppAndReportsTheLatestVersion() {
        // Installing a package by this name lets share target the chat app directly.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chat);
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.terms_privacy_policy);
        Intent terms = next(home);
        assertEquals(DisplayActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(0, terms.getIntExtra("display_type", -1));
        shadowOf(home).clickMenuItem(R.id.share);
        Intent share = next(home);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        // With no newer version stored, the version item only toasts latest_version and shows no
        // dialog.
        shadowOf(home).clickMenuItem(R.id.version);
        assertEquals(home.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedNewerVersionShowsTheUpdateDialog() {
        RxJavaPlugins.setIoSchedulerHandler(s -> io); // no scan ends to start other pages
        // The reply sets a newer version with a log holding an escaped line break, which the
        // dialog must show as a real one.
        g.setReplyForTest("YOUR_UPDATE_SPOT_ID", "{cacheTime:60,contents:[{updateVersionCode:1400,"
                + "updateVersionName:'1.4.0',updateLog:'a\\\\nb',updateLink:'http://x/app.apk'}]}");
        HomeActivity home = home();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog(); // the automatic check
        assertTrue(dialog.isShowing());
        assertEquals("New version 1.4.0", text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        assertEquals("a\nb", text(dialog.getWindow().getDecorView(), R.id.title_dialog_update));
        dialog.findViewById(R.id.ll_dialog_update).performClick(); // the row ticks the box
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkbox_dialog_update)).isChecked());
        // Ticking the box stores not_show_update_dialog in prefs group 0.
        assertTrue(PrefUtil.getBoolean2("not_show_update_dialog", 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("http://x/app.apk", next(home).getDataString()); // the buttons answer through the looper
        assertFalse(dialog.isShowing());

        HomeActivity later = home(); // "don't show again": no automatic dialog, but the menu item still asks
        // No new dialog was created: the latest one is still the first Home's.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // An empty download_link in prefs group 2 makes the manual dialog's positive button open
        // the app's own store page instead.
        PrefUtil.putString("download_link", 2, "");
        shadowOf(later).clickMenuItem(R.id.version);
        AlertDialog manual = (AlertDialog) ShadowDialog.getLatestDialog();
        manual.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=" + later.getPackageName(), next(later).getDataString());
        shadowOf(later).clickMenuItem(R.id.version);
        manual = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button starts nothing and closes the dialog.
        manual.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(next(later));
        assertFalse(manual.isShowing());
    }

    private static void back(Activity activity) {
        // Sends both key halves, as a real press would, so either a key-down or a key-up handler
        // sees it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void adPageOpensOnTheSecondLaunchAndLeavesOnlyByItsButtons() {
        RxJavaPlugins.setIoSchedulerHandler(s -> io); // no scan ends to start other pages
        g.setReplyForTest("YOUR_QQ_SPOT_ID", "{cacheTime:60,contents:[{qqdaoliuFullpageShow:1,"
                + "qqdaoliuFullNoGpUrl:'market://details?id=promo',qqdaoliuFullAppPkg:'promo'}]}");
        // launch_count 1 makes this Home the second launch, which opens AdActivity.
        PrefUtil.putInt("launch_count", 0, 1);
        HomeActivity home = home();
        Intent ad = next(home);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        AdActivity page = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        // Back alone leaves the ad page open; only the close and install buttons finish it.
        back(page);
        assertFalse(page.isFinishing());
        page.findViewById(R.id.iv_close_activity_ad).performClick();
        assertTrue(page.isFinishing());
        page = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        // Install opens the promoted link and finishes the page.
        page.findViewById(R.id.iv_install_activity_ad).performClick();
        assertEquals("market://details?id=promo", next(page).getDataString());
        assertTrue(page.isFinishing());

        assertNull(next(home())); // launch 3
        PackageInfo promo = new PackageInfo();
        promo.packageName = "promo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(promo);
        PrefUtil.putInt("launch_count", 0, 4);
        assertNull(next(home())); // launch 5, the promoted app installed
    }
}
