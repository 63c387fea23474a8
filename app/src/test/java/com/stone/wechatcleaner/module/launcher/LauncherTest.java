/*
 * Tests LauncherActivity and LauncherPresenter. The activity side covers the first-run terms
 * screen, the returning user's one-second splash, the choice between Home and NoJunk, and the
 * permission request loop with its dialog and settings detour. The presenter side covers
 * onSuccess: it counts launches, stores ad and update configuration in preference groups 1 to 3,
 * and preloads Junk off the main thread. Preferences are cleared before and after each test.
 * RxJava's computation scheduler becomes a TestScheduler, so the splash timer fires only when the
 * test moves it. The next helper idles the main looper once and takes the next started activity.
 */
package com.stone.wechatcleaner.module.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.ViewStub;
import android.widget.TextView;

import com.b.a.a.g;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.util.PrefUtil;
import com.stone.wechatcleaner.data.source.Junk;
import com.stone.wechatcleaner.module.home.DisplayActivity;
import com.stone.wechatcleaner.module.home.HomeActivity;
import com.stone.wechatcleaner.module.home.NoJunkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The launcher's jobs, each started from LauncherActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * These are the permissions the launcher requests; the faked denial results below match them
     * by index.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        clearPrefs();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock); // Observable.timer runs on this clock
    }

    private static void clearPrefs() {
        for (int group = 0; group <= 3; group++) PrefUtil.clearPrefs(group); // PrefUtil's files outlive a test
    }

    @After
    public void tearDown() {
        clearPrefs();
        RxJavaPlugins.reset();
        for (String spot : new String[]{"YOUR_CARD_SPOT_ID", "YOUR_QQ_SPOT_ID", "YOUR_UPDATE_SPOT_ID"}) g.setReplyForTest(spot, null);
    }

    private static void grant() {
        // Tests that skip this find the permissions missing at start, and denyAndCancel relies on
        // that path.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
    }

    private static Intent next(Activity a) {
        // Only main-looper work already due runs here, and the Rx clock is not moved, so a null
        // result means nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTermsAndAgreeOpensHome() {
        grant();
        // The cleared preferences leave normal_start unset, so this is a first run and the terms
        // layout is shown.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView terms = launcher.findViewById(R.id.tv_terms_first_start);
        Spanned text = (Spanned) terms.getText();
        String phrase = launcher.getString(R.string.terms_and_privacy);
        int start = text.toString().indexOf(phrase);
        // Exactly one underline must span exactly the phrase: if it starts at index 20 and is 18
        // characters long, the span must run from 20 to 38.
        UnderlineSpan[] underline = text.getSpans(0, text.length(), UnderlineSpan.class);
        assertEquals(1, underline.length);
        assertEquals(start, text.getSpanStart(underline[0]));
        assertEquals(start + phrase.length(), text.getSpanEnd(underline[0]));

        // Calling the first ClickableSpan's onClick does what a tap on the phrase does: it opens
        // the terms page.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        Intent display = next(launcher);
        assertEquals(DisplayActivity.class.getName(), display.getComponent().getClassName());
        DisplayActivity page = Robolectric.buildActivity(DisplayActivity.class, display).setup().get();
        assertEquals(phrase, ((TextView) page.findViewById(R.id.tv_display_header)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tv_display_content)).getText().length() > 0);

        assertNull(next(launcher)); // no timed jump on a first run
        launcher.findViewById(R.id.bt_first_start).performClick();
        Intent home = next(launcher);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Agreeing saves normal_start, so later starts take the splash path tested below.
        assertTrue(PrefUtil.getBoolean2("normal_start", 0));
        assertTrue(launcher.isFinishing());
    }

    /**
     * Builds a returning start and pins the splash delay to one second: nothing has started at 999
     * ms, the target is started at 1000 ms, and the launcher finishes.
     */
    private Intent returningStart() {
        PrefUtil.putBoolean("normal_start", 0, true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // An inflated ViewStub leaves the view tree, so its id now finds nothing; the first-start
        // stub, still a ViewStub, was not inflated.
        assertNull(launcher.findViewById(R.id.viewstub_normal_start)); // splash inflated
        assertTrue(launcher.findViewById(R.id.viewstub_first_start) instanceof ViewStub);
        clock.advanceTimeBy(999, TimeUnit.MILLISECONDS);
        assertNull(next(launcher));
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        Intent intent = next(launcher);
        assertTrue(launcher.isFinishing());
        return intent;
    }

    @Test
    public void returningUserSeesSplashThenHomeOrNoJunk() {
        grant();
        assertEquals(HomeActivity.class.getName(), returningStart().getComponent().getClassName());

        // A full clean 60 s ago routes to NoJunk.
        PrefUtil.putLong("last_all_clean_time", 0, System.currentTimeMillis() - 60_000);
        assertEquals(NoJunkActivity.class.getName(), returningStart().getComponent().getClassName());

        PrefUtil.putBoolean("is_manual_finish", 0, true); // a stopped scan: scan again
        assertEquals(HomeActivity.class.getName(), returningStart().getComponent().getClassName());
        // The flag is reset on the start that reads it, so a single stopped scan forces only one
        // rescan.
        assertFalse(PrefUtil.getBoolean2("is_manual_finish", 0));

        // 121 s after the last full clean the route is Home again, so the cut-off lies between one
        // and two minutes.
        PrefUtil.putLong("last_all_clean_time", 0, System.currentTimeMillis() - 121_000);
        assertEquals(HomeActivity.class.getName(), returningStart().getComponent().getClassName());
    }

    /** The permission screen answers "denied" through the activity's own result path. */
    private static void deny(Activity activity, Intent ask) {
        int denied = PackageManager.PERMISSION_DENIED;
        // The names and results arrays line up by index with PERMS, and both entries are denied.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{denied, denied}));
        // Idling lets the dialog the denial brings up appear before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Denies twice (confirm asks again), cancels, and comes back to the screen. */
    private ActivityController<LauncherActivity> denyAndCancel() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        ShadowActivity.PermissionsRequest first = shadowOf(launcher).getLastRequestedPermission();
        // The launcher requests with code 100 and exactly the PERMS array.
        assertEquals(100, first.requestCode);
        assertArrayEquals(PERMS, first.requestedPermissions);
        // The request shows up as a started activity. Its intent is needed so the faked result can
        // be sent back to the launcher.
        Intent ask = next(launcher); // the system's permission screen
        deny(launcher, ask);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button requests again, and the check below proves the second start is a new
        // permission request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ask = next(launcher);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction()); // asked again

        deny(launcher, ask);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button after the second denial opens the app's settings details page; the
        // launcher stays alive, waiting for the user to come back.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(launcher).getAction());
        assertFalse(launcher.isFinishing());
        // Pausing and stopping stands for leaving to the settings page, so the caller's restart
        // and resume trigger the recheck done on return.
        controller.pause().stop();
        return controller;
    }

    @Test
    public void missingPermissionsAreRequestedAndRecheckedOnReturn() {
        // Coming back still without the permissions closes the launcher.
        LauncherActivity closed = denyAndCancel().restart().resume().get();
        assertTrue(closed.isFinishing());
        assertEquals(0, PrefUtil.getInt2("launch_count", 0)); // nothing went on

        // Second round, as a returning user, with the permissions granted while away.
        PrefUtil.putBoolean("normal_start", 0, true);
        ActivityController<LauncherActivity> controller = denyAndCancel();
        grant(); // granted in the settings page
        LauncherActivity launcher = controller.restart().resume().get();
        assertFalse(launcher.isFinishing());
        // With the permissions present on return, onSuccess runs exactly once and the splash timer
        // is scheduled; one second later Home opens.
        assertEquals(1, PrefUtil.getInt2("launch_count", 0));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), next(launcher).getComponent().getClassName());
    }

    @Test
    public void launchCountStopsAtSeven() {
        // Each direct onSuccess call, with no view passed, adds one to launch_count.
        new LauncherPresenter(null).onSuccess();
        assertEquals(1, PrefUtil.getInt2("launch_count", 0));
        // Eight more calls should reach 9, but the count reads 7, so it stops at seven.
        for (int i = 0; i < 8; i++) new LauncherPresenter(null).onSuccess();
        assertEquals(7, PrefUtil.getInt2("launch_count", 0));
    }

    @Test
    public void adConfigRepliesFillPrefsAndNoReplyStoresNothing() {
        // With no replies configured, onSuccess stores nothing: the title stays null and the
        // numeric keys read 0 in groups 1, 3 and 2.
        new LauncherPresenter(null).onSuccess();
        assertNull(PrefUtil.getString2("card_ad_title", 1));
        assertEquals(0, PrefUtil.getLong2("card_last_time", 1));
        assertEquals(0, PrefUtil.getInt2("qq_ad_full_page_show", 3));
        assertEquals(0, PrefUtil.getInt2("version_code", 2));

        // The three replies land in separate groups: card fields in 1, qqdaoliu fields in 3,
        // update fields in 2.
        g.setReplyForTest("YOUR_CARD_SPOT_ID", "{cacheTime:60,contents:[{cardType:3,title:'T',linkcardGpUrl:'gp',"
                + "linkcardNoGpUrl:'nogp',cleanAnimTimeThreshold:9}]}");
        g.setReplyForTest("YOUR_QQ_SPOT_ID", "{cacheTime:60,contents:[{qqdaoliuFullpageShow:1,"
                + "qqdaoliuClearpagePicture:'pic',qqdaoliuCleanAppPkg:'pkg'}]}");
        // In Java source 'a\\\\nb' becomes a\\nb in the JSON, which parses to a, backslash, n, b.
        // That matches the expected "a\\nb", a literal backslash-n and not a newline.
        g.setReplyForTest("YOUR_UPDATE_SPOT_ID", "{cacheTime:60,contents:[{updateVersionCode:1400,"
                + "updateVersionName:'1.4.0',updateLog:'a\\\\nb',updateLink:'http://x'}]}");
        new LauncherPresenter(null).onSuccess();
        assertEquals(3, PrefUtil.getInt2("card_ad_type", 1));
        assertEquals("T", PrefUtil.getString2("card_ad_title", 1));
        assertEquals("nogp", PrefUtil.getString2("card_ad_link_gp_url", 1)); // stored swapped, read swapped
        assertEquals("gp", PrefUtil.getString2("card_ad_link_no_gp_url", 1));
        assertEquals(9, PrefUtil.getInt2("card_ad_clean_anim_threshold", 1));
        assertEquals(1, PrefUtil.getInt2("qq_ad_full_page_show", 3));
        // qqdaoliuSharepageShow is absent from the reply and reads back as 0.
        assertEquals(0, PrefUtil.getInt2("qq_ad_share_page_show", 3));
        assertEquals("pic", PrefUtil.getString2("qq_ad_clear_page_picture", 3));
        assertEquals("pkg", PrefUtil.getString2("qq_ad_no_junk_app_pkg", 3));
        assertEquals(1400, PrefUtil.getInt2("version_code", 2));
        assertEquals("1.4.0", PrefUtil.getString2("version_name", 2));
        assertEquals("a\\nb", PrefUtil.getString2("update_log", 2));
        assertEquals("http://x", PrefUtil.getString2("download_link", 2));

        // within cacheTime minutes nothing is fetched again
        g.setReplyForTest("YOUR_CARD_SPOT_ID", "{cacheTime:60,contents:[{title:'new'}]}");
        new LauncherPresenter(null).onSuccess();
        assertEquals("T", PrefUtil.getString2("card_ad_title", 1));
    }

    @Test
    public void adConfigRepliesWithoutContentsStoreNoContent() {
        // A reply without contents, and replies with an empty contents array, must not stop
        // onSuccess.
        g.setReplyForTest("YOUR_CARD_SPOT_ID", "{cacheTime:60}");
        g.setReplyForTest("YOUR_QQ_SPOT_ID", "{cacheTime:60,contents:[]}");
        g.setReplyForTest("YOUR_UPDATE_SPOT_ID", "{cacheTime:60,contents:[]}");
        new LauncherPresenter(null).onSuccess();
        // cacheTime is saved even though no contents came with it.
        assertEquals(60, PrefUtil.getInt2("card_cache_time", 1));
        assertNull(PrefUtil.getString2("card_ad_title", 1));
        assertNull(PrefUtil.getString2("qq_ad_full_page_picture", 3));
        assertEquals(0, PrefUtil.getInt2("version_code", 2));
        assertEquals(1, PrefUtil.getInt2("launch_count", 0)); // onSuccess went on to the end
    }

    @Test
    public void junkPreloadRunsOffTheMainThread() throws Exception {
        Set<String> threads = new HashSet<>();
        // Every scheduled Runnable is wrapped so that, once it has run, the name of its thread is
        // recorded; the set is shared with worker threads, hence the lock.
        RxJavaPlugins.setScheduleHandler(r -> () -> {
            r.run();
            synchronized (threads) { threads.add(Thread.currentThread().getName()); }
        });
        new LauncherPresenter(null).onSuccess();
        // Waits up to 5 s of real time for the first scheduled task to finish.
        for (int i = 0; i < 500 && threads.isEmpty(); i++) Thread.sleep(10);
        // A single thread name that is not the test's own shows the preload ran as scheduled work
        // on another thread.
        assertEquals(1, threads.size());
        assertFalse(threads.contains(Thread.currentThread().getName()));
        assertNotNull(Junk.getInstance()); // built there, without failing
    }
}
