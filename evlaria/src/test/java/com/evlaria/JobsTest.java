/*
 * Drives the app's screens end to end under Robolectric over a fixed set of files in the app's
 * external cache folder, with RxJava's computation and io schedulers redirected to one
 * TestScheduler so that timers, the scan and the deletion happen only when tick advances it. setUp
 * writes six files of known sizes before each test, and home() walks from the launcher through its
 * 1000 ms timer into HomeActivity with the scan still pending. Each test then ticks, clicks rows
 * and dialog buttons through row and press, and follows each started intent with open into the
 * next activity. homeCtl keeps the latest HomeActivity controller so that a later step can pause
 * and resume that screen.
 */
package com.evlaria;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlaria.base.util.PreferenceStore;
import com.evlaria.view.activity.DescActivity;
import com.evlaria.view.activity.DustbinActivity;
import com.evlaria.view.activity.HomeActivity;
import com.evlaria.view.activity.LauncherActivity;
import com.evlaria.view.activity.ShareActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** The jobs of the com.evlaria version, run from LauncherActivity on files the test makes. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Both permissions are granted before every test and are denied only inside
     * launcherAsksForMissingPermissions.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * HOME and DESC are the RecyclerViews of the home and detail screens; BOX is the checkbox
     * inside a home row.
     */
    private static final int HOME = R.id.recyclerview_home, BOX = R.id.checkbox_item_home_content, DESC = R.id.recyclerview_desc;
    /** Rx timers, the scan and the deletion run when the test moves this clock. */
    private final TestScheduler clock = new TestScheduler();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All six fixture files sit under this folder, so the expected sizes and deletions are checked
     * against this path.
     */
    private final File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.evlaria/cache");
    /**
     * Set by home() and used later so that resuming the same HomeActivity makes it re-read the
     * selection made on the detail screen.
     */
    private ActivityController<HomeActivity> homeCtl;

    @Before
    public void setUp() throws IOException {
        // Every scheduler the handlers are asked for becomes the same clock, so no background
        // thread runs and delays only expire through tick.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> clock);
        // junk 5.5KB, pictures 2.9KB, videos 2.9KB, audio 400B: 11.7KB
        for (String f : new String[]{"a.jpg:1500", "b.jpg:1500", "v/c.mp4:3000", "d.amr:400", "e.tmp:5000", "sub/f.log:600"}) {
            // Each entry is "path:bytes", and the path may include a subfolder, which mkdirs
            // creates first.
            File file = new File(cache, f.split(":")[0]);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Only the length matters. For example, the two jpg files give 3000 bytes,
                // 3000/1024 ≈ 2.93, shown as 2.9KB; e.tmp and f.log give 5600 bytes, about 5.47,
                // shown as 5.5KB.
                out.write(new byte[Integer.parseInt(f.split(":")[1])]);
            }
        }
        // Without this the launcher would show its rationale dialog instead of going on to
        // HomeActivity.
        shadowOf(app).grantPermissions(PERMS);
    }

    @After
    public void tearDown() {
        // Puts the real schedulers back so that the handlers set in setUp do not leak into other
        // test classes.
        RxJavaPlugins.reset();
    }

    /**
     * Advances virtual time first, then runs whatever the expired work posted to the main looper.
     * tick(0) runs only the work already due at time zero.
     */
    private void tick(long ms) {
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS);
        shadowOf(getMainLooper()).idle();
    }

    private static Intent started(Activity a) {
        // Pops the next recorded start, so each call consumes one intent. It returns null when
        // nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> ActivityController<T> open(Intent intent, Class<T> cls) {
        // Fails early when the intent targets a different screen than the one the test expects to
        // open.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int recycler, int position, int child) {
        // Lets pending layout run so that the holder exists; findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        shadowOf(getMainLooper()).idle();
        View v = ((RecyclerView) a.findViewById(recycler)).findViewHolderForAdapterPosition(position).itemView;
        // A child of 0 means the row itself, which the tests click to open a detail view.
        return child == 0 ? v : v.findViewById(child);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs what the button click posted, for example the start of the next activity or a
        // permission request.
        shadowOf(getMainLooper()).idle();
    }

    /** The first back press is swallowed, a second one leaves. */
    private static void assertBackTwiceLeaves(Activity a) {
        // The loop asserts that the activity is not finishing before each press, so after the
        // first press it checks that the screen stayed.
        for (int i = 0; i < 2; i++) {
            assertFalse(a.isFinishing());
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(a.isFinishing());
    }

    /** Launcher → Home; the scan has not run yet until the clock moves. */
    private HomeActivity home() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // The launcher's timer needs exactly 1000 ms: after 999 nothing has started, and one more
        // millisecond starts HomeActivity.
        tick(999);
        assertNull(started(launcher));
        tick(1);
        assertTrue(launcher.isFinishing());
        homeCtl = open(started(launcher), HomeActivity.class);
        HomeActivity home = homeCtl.get();
        // The scan is queued on the clock but not delivered, so the progress bar is visible and
        // the clean button offers to stop.
        assertEquals(View.VISIBLE, home.findViewById(R.id.progressbar).getVisibility());
        assertEquals("Stop", text(home, R.id.button_home_clean));
        return home;
    }

    @Test
    public void launcherAsksForMissingPermissions() {
        // Runs once with the permissions granted, so the timed path to HomeActivity is covered
        // before the denied cases.
        home();
        shadowOf(app).denyPermissions(PERMS);
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // The positive button of the dialog shown for missing permissions makes the launcher
        // request both permissions.
        press(BUTTON_POSITIVE);
        assertArrayEquals(PERMS, shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
        shadowOf(launcher).clearNextStartedActivities(); // the system's permission screen
        // Request code 100 is the code the launcher expects. With both permissions granted, the
        // same 1000 ms timer then starts HomeActivity.
        launcher.onRequestPermissionsResult(100, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        tick(1000);
        assertEquals(HomeActivity.class.getName(), started(launcher).getComponent().getClassName());

        launcher = Robolectric.setupActivity(LauncherActivity.class);
        // Refusing the dialog closes the launcher without requesting anything.
        press(BUTTON_NEGATIVE);
        assertTrue(launcher.isFinishing());

        // denied: the user is sent to the app's settings, and the permissions are checked on return
        for (boolean grantedThere : new boolean[]{false, true}) {
            ActivityController<LauncherActivity> c = Robolectric.buildActivity(LauncherActivity.class).setup();
            press(BUTTON_POSITIVE);
            shadowOf(c.get()).clearNextStartedActivities();
            // A denial does not finish the launcher. The pause and resume that follow bring back a
            // dialog whose positive button opens the app's settings screen.
            c.get().onRequestPermissionsResult(100, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            c.pause().resume();
            assertFalse(c.get().isFinishing());
            press(BUTTON_POSITIVE);
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(c.get()).getAction());
            if (grantedThere) shadowOf(app).grantPermissions(PERMS);
            // Returning from settings repeats the permission check. Only when they were granted
            // there does the timer start HomeActivity; in both cases the launcher finishes.
            c.pause().resume();
            tick(1000);
            Intent next = started(c.get());
            assertEquals(grantedThere, next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName()));
            assertTrue(c.get().isFinishing());
        }
    }

    @Test
    public void homeScanShowsCategoriesAndTotals() {
        HomeActivity home = home();
        // Delivers the scan. The total is 12000 bytes, 12000/1024 ≈ 11.72, shown as 11.7KB, while
        // the button offers only the junk row, which starts checked.
        tick(0);
        assertEquals(View.GONE, home.findViewById(R.id.progressbar).getVisibility());
        assertEquals("11.7KB", text(home, R.id.tv_home_size));
        assertEquals("Clean 5.5KB", text(home, R.id.button_home_clean));
        // The row order is junk, pictures, videos, audio and a last group with no fixture files,
        // hence 0B.
        String[] sizes = {"5.5KB", "2.9KB", "2.9KB", "400B", "0B"};
        for (int i = 0; i < 5; i++) {
            TextView size = (TextView) row(home, HOME, i, R.id.tv_item_home_size);
            assertTrue(size.isShown());
            assertEquals(sizes[i], size.getText().toString());
        }
        assertTrue(((CheckBox) row(home, HOME, 0, BOX)).isChecked());

        // "stop" before the scan delivers: nothing selected, the button cannot be pressed
        home = home();
        // Pressing while the scan is pending stops it, so no totals arrive and the button stays at
        // 0B and cannot be clicked.
        home.findViewById(R.id.button_home_clean).performClick();
        tick(0);
        assertEquals(View.GONE, home.findViewById(R.id.progressbar).getVisibility());
        assertEquals("Clean 0B", text(home, R.id.button_home_clean));
        assertFalse(home.findViewById(R.id.button_home_clean).isClickable());
    }

    @Test
    public void homeSelectionOpensDetailAndAbout() {
        HomeActivity home = home();
        tick(0);
        // Unchecking junk leaves nothing selected, and the button becomes unclickable at 0B.
        row(home, HOME, 0, BOX).performClick();
        assertEquals("Clean 0B", text(home, R.id.button_home_clean));
        assertFalse(home.findViewById(R.id.button_home_clean).isClickable());
        // Row 2 holds c.mp4, 3000 bytes, so the button shows 2.9KB and can be clicked again.
        row(home, HOME, 2, BOX).performClick();
        assertEquals("Clean 2.9KB", text(home, R.id.button_home_clean));
        assertTrue(home.findViewById(R.id.button_home_clean).isClickable());

        row(home, HOME, 0, 0).performClick(); // junk files: no detail
        row(home, HOME, 4, 0).performClick(); // no other files
        assertNull(started(home));
        // Only categories with a detail screen start an activity; the page_name extra carries the
        // category title.
        row(home, HOME, 1, 0).performClick();
        assertEquals("Pictures", started(home).getStringExtra("page_name"));

        home.findViewById(R.id.button_home_about).performClick();
        // The about dialog shows the version string in its standard message view.
        assertEquals("V1.1.2", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void cleanDeletesTheSelectionThenShareLeadsHome() {
        HomeActivity home = home();
        tick(0);
        // Adds pictures to the junk row that was checked on delivery.
        row(home, HOME, 1, BOX).performClick();
        home.findViewById(R.id.button_home_clean).performClick();
        // The selection total is stored before leaving: junk 5600 + pictures 3000 = 8600 bytes.
        assertEquals(8600, PreferenceStore.getLong("current_select_size"));
        assertTrue(home.isFinishing());
        DustbinActivity bin = open(started(home), DustbinActivity.class).get();
        // The deletion runs on the clock, so the files only disappear after this tick.
        tick(0);
        for (String f : new String[]{"a.jpg", "b.jpg", "e.tmp", "sub/f.log"})
            assertFalse(f, new File(cache, f).exists());
        assertTrue(new File(cache, "v/c.mp4").exists() && new File(cache, "d.amr").exists());

        // The dustbin screen waits 4000 ms on the clock before starting ShareActivity.
        tick(4000);
        ShareActivity share = open(started(bin), ShareActivity.class).get();
        // The share screen reads the stored 8600 bytes, about 8.40KB.
        assertEquals("8.4KB", text(share, R.id.tv_share_size));
        share.findViewById(R.id.iv_share_back).performClick();
        assertTrue(share.isFinishing());
        // Here the back icon leads to a fresh HomeActivity, in contrast with the end of
        // dustbinAndShareAfterCleaningEverything, where it is hidden.
        open(started(share), HomeActivity.class);
    }

    @Test
    public void detailSelectsAndOffersFiles() {
        HomeActivity home = home();
        tick(0);
        row(home, HOME, 1, 0).performClick();
        DescActivity desc = open(started(home), DescActivity.class).get();
        // Picture details use a grid of four columns.
        assertEquals(4, ((GridLayoutManager) ((RecyclerView) desc.findViewById(DESC)).getLayoutManager()).getSpanCount());
        // The detail screen starts with nothing selected, whatever is checked on the home screen.
        assertEquals("Confirm 0B", text(desc, R.id.bt_desc_clean));
        CheckBox header = desc.findViewById(R.id.checkbox_desc_header);
        // The header selects every file of the category: 1500 + 1500 = 3000 bytes, shown as 2.9KB.
        header.performClick();
        assertEquals("Confirm 2.9KB", text(desc, R.id.bt_desc_clean));
        // Unchecking one picture leaves 1500 bytes, about 1.46KB, shown as 1.5KB, and also clears
        // the header because not every file is selected.
        row(desc, DESC, 0, R.id.checkbox_item_grid_desc).performClick();
        assertEquals("Confirm 1.5KB", text(desc, R.id.bt_desc_clean));
        assertFalse(header.isChecked());
        row(desc, DESC, 0, R.id.checkbox_item_grid_desc).performClick();
        assertTrue(header.isChecked());
        // Clicking the tile rather than its checkbox opens the file through a content URI of the
        // app's FileProvider under its external path.
        row(desc, DESC, 0, 0).performClick();
        Intent view = started(desc);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertTrue(view.getDataString(), view.getDataString().startsWith("content://com.evlaria.fileprovider/external/Android/data/com.evlaria/cache/"));
        desc.findViewById(R.id.bt_desc_clean).performClick();
        assertTrue(desc.isFinishing());
        // Pausing and resuming makes home re-read the selection, so confirmed pictures plus the
        // checked junk row give 5600 + 3000 = 8600 bytes, about 8.4KB.
        homeCtl.pause().resume();
        assertEquals("Clean 8.4KB", text(home, R.id.button_home_clean));

        row(home, HOME, 3, 0).performClick(); // audio: a list below a spacer row
        desc = open(started(home), DescActivity.class).get();
        assertFalse(((RecyclerView) desc.findViewById(DESC)).getLayoutManager() instanceof GridLayoutManager);
        // Position 0 is the spacer, so d.amr, the only audio file, is at position 1. Selecting it
        // checks the header and gives 400B.
        row(desc, DESC, 1, R.id.checkbox_linear_desc_item).performClick();
        assertTrue(((CheckBox) desc.findViewById(R.id.checkbox_desc_header)).isChecked());
        assertEquals("Confirm 400B", text(desc, R.id.bt_desc_clean));
        row(desc, DESC, 1, 0).performClick();
        assertEquals("audio/amr", started(desc).getType());
        // With checkActivities on, Robolectric starts only intents that some activity resolves.
        // The second click must then start nothing and must not throw.
        shadowOf(app).checkActivities(true); // as on a device: no app opens the file
        row(desc, DESC, 1, 0).performClick();
        assertNull(started(desc));
        desc.findViewById(R.id.iv_desc_back).performClick();
        assertTrue(desc.isFinishing());
    }

    @Test
    public void dustbinAndShareAfterCleaningEverything() {
        HomeActivity home = home();
        tick(0);
        // Junk starts checked, so rows 1 to 4 complete the selection of all 12000 bytes.
        for (int i = 1; i < 5; i++)
            row(home, HOME, i, BOX).performClick();
        home.findViewById(R.id.button_home_clean).performClick();
        Intent toBin = started(home);
        DustbinActivity bin = open(toBin, DustbinActivity.class).get();
        // The dustbin screen shows the size being cleaned before its timer runs.
        assertEquals("11.7KB", text(bin, R.id.tv_cleaning_size));
        tick(3999);
        assertNull(started(bin));
        tick(1);
        assertTrue(bin.isFinishing());
        Intent toShare = started(bin);
        ShareActivity share = open(toShare, ShareActivity.class).get();
        assertEquals("11.7KB", text(share, R.id.tv_share_size));
        // After cleaning everything the share screen hides its back icon, so only a double back
        // press or the exit button leave it.
        assertEquals(View.GONE, share.findViewById(R.id.iv_share_back).getVisibility());
        assertBackTwiceLeaves(share);
        // A new dustbin screen opened from the same intent also needs two back presses to leave.
        assertBackTwiceLeaves(open(toBin, DustbinActivity.class).get());
        share = open(toShare, ShareActivity.class).get();
        share.findViewById(R.id.bt_share_exit).performClick();
        assertTrue(share.isFinishing());
    }
}
