/*
 * Drives the app with Robolectric from the launcher to the no-junk page and to the terms page,
 * checking which screen each route opens and what its buttons do. Each test starts with cleared
 * preference groups, granted permissions, the returning-user flag and an empty scan input.
 * RxJava's computation scheduler is routed to a TestScheduler, so timers fire only when the test
 * moves it. The next helper moves that clock and the main looper together until an activity start
 * appears, and launch uses it to get the intent the launcher fires after its splash. Each test
 * then builds the target activity from that intent and clicks through it.
 */
package com.stone.wechatcleaner.module.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a.g;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.util.PrefUtil;
import com.stone.wechatcleaner.data.source.ScanInput;
import com.stone.wechatcleaner.module.launcher.LauncherActivity;
import com.stone.wechatcleaner.module.share.CleanAndShareTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The no-junk page (after an empty scan, or the launcher's route after a recent full clean) and the terms page. */
@RunWith(RobolectricTestRunner.class)
public class NoJunkAndTermsTest {
    /**
     * Every computation-scheduler timer resolves to this clock through the handler set in setUp,
     * so none fires until advanceTimeBy is called.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // All four groups are cleared because the routing reads keys across them; a leftover
        // last_all_clean_time, for example, would send the launcher to a different page.
        for (int group = 0; group <= 3; group++) PrefUtil.clearPrefs(group);
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // With the Choreographer paused, animators get frames only as the looper is idled for a
        // duration, so the pulse check below can count on the time it passes.
        ShadowChoreographer.setPaused(true);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // A returning start makes the launcher show the splash and jump on its timer, instead of
        // waiting on the first-run agree button.
        PrefUtil.putBoolean("normal_start", 0, true);
        ScanInput.clear(); // nothing to find
    }

    @After
    public void tearDown() {
        for (int group = 0; group <= 3; group++) PrefUtil.clearPrefs(group);
        RxJavaPlugins.reset();
        g.setReplyForTest("YOUR_QQ_SPOT_ID", null);
    }

    /**
     * Each round sleeps 10 ms for real background threads, moves the Rx clock 100 ms, idles the
     * looper 20 ms, then checks for a start; after 300 rounds, 30 s of Rx time, it returns null.
     */
    private Intent next(Activity a) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            Thread.sleep(10);
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            intent = shadowOf(a).getNextStartedActivity();
        }
        return intent;
    }

    private Intent launch() throws InterruptedException {
        // setup() runs create, start and resume, so the launcher's timer is scheduled before next
        // starts moving the clock past it.
        return next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
    }

    @Test
    public void emptyScanOpensPlainNoJunkPageWhoseButtonClosesAll() throws Exception {
        // The reply sets qqdaoliuClearpageShow and qqdaoliuCleanAppPkg; because that package is
        // installed next, the page is expected to use its plain layout.
        g.setReplyForTest("YOUR_QQ_SPOT_ID", "{cacheTime:60,contents:[{qqdaoliuClearpageShow:1,qqdaoliuCleanAppPkg:'com.qq.cleaner'}]}");
        CleanAndShareTest.install("com.qq.cleaner"); // the promoted app is there: no ad
        // With no scan roots, Home's scan ends empty, so it starts NoJunkActivity and finishes
        // itself.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch()).setup().get();
        Intent intent = next(home);
        assertEquals(NoJunkActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(home.isFinishing());
        NoJunkActivity page = Robolectric.buildActivity(NoJunkActivity.class, intent).setup().get();
        // A null lookup of the picture view shows the promotion layout was not the one inflated.
        assertNull(page.findViewById(R.id.iv_background_without_qq));
        page.findViewById(R.id.button_with_qq).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void recentFullCleanOpensAdNoJunkPage() throws Exception {
        // The picture is written in this colour and the ImageView's pixel is compared against it,
        // proving the configured file was the one loaded.
        int red = 0xFFCC3333;
        g.setReplyForTest("YOUR_QQ_SPOT_ID", "{cacheTime:60,contents:[{qqdaoliuClearpageShow:1,qqdaoliuClearpagePicture:'"
                + CleanAndShareTest.picture(red) + "',qqdaoliuCleanNoGpUrl:'http://store/clean'}]}");
        // A full clean one minute ago sends the launcher straight to the no-junk page, skipping
        // Home.
        PrefUtil.putLong("last_all_clean_time", 0, System.currentTimeMillis() - 60_000);
        Intent intent = launch();
        assertEquals(NoJunkActivity.class.getName(), intent.getComponent().getClassName());
        NoJunkActivity page = Robolectric.buildActivity(NoJunkActivity.class, intent).setup().get();
        assertNull(page.findViewById(R.id.button_with_qq));
        ImageView picture = page.findViewById(R.id.iv_background_without_qq);
        assertTrue(CleanAndShareTest.shows(picture, red));
        ImageView install = page.findViewById(R.id.iv_install_no_junk_without_qq);
        // Ten 20 ms idles give the pulse animator 200 ms of frames, enough for its scale to rise
        // above 1.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(install.getScaleX() > 1f); // pulsing
        install.performClick();
        // Both the install button and the picture open the configured qqdaoliuCleanNoGpUrl.
        assertEquals("http://store/clean", next(page).getDataString());
        picture.performClick();
        assertEquals("http://store/clean", next(page).getDataString());
        page.findViewById(R.id.bt_exit_without_qq).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void termsPageShowsRenderedPrivacyTextAndBackCloses() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch()).setup().get();
        shadowOf(home).clickMenuItem(R.id.terms_privacy_policy);
        // The menu's start is read at once, with no clock or looper pumping.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), intent.getComponent().getClassName());
        DisplayActivity page = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
        assertEquals(page.getString(R.string.terms_and_privacy),
                ((TextView) page.findViewById(R.id.tv_display_header)).getText().toString());
        Spanned text = (Spanned) ((TextView) page.findViewById(R.id.tv_display_content)).getText();
        // The content is rendered from markup: no raw tag is left, and the bold headings survive
        // as StyleSpans.
        assertFalse(text.toString().contains("<b>"));
        assertTrue(text.getSpans(0, text.length(), StyleSpan.class).length > 0); // bold headings
        page.findViewById(R.id.rl_header_back).performClick();
        assertTrue(page.isFinishing());
        // Back closes only the terms page; Home is left running.
        assertFalse(home.isFinishing());
    }
}
