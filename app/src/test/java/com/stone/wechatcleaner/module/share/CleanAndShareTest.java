/*
 * Runs whole scan-and-clean journeys, from the launcher through Home into CleanAnimActivity and
 * ShareActivity. It checks the animation's length, the share screen's size text and fragment
 * choice, the rating dialog's timing rules, and the two ad cards. scanAndClean makes sparse files
 * on external storage, registers their folders with ScanInput, lets the splash and Home's scan
 * run, clicks clean, and waits for the selected file to disappear. cleanToShare then plays the
 * animation to its end and returns the share intent. Time moves through pass, which steps the Rx
 * TestScheduler and the main looper together. The static helpers install, picture and shows are
 * shared with NoJunkAndTermsTest.
 */
package com.stone.wechatcleaner.module.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.b.a.a.g;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.util.PrefUtil;
import com.stone.wechatcleaner.data.source.ScanInput;
import com.stone.wechatcleaner.module.home.CleanAnimActivity;
import com.stone.wechatcleaner.module.home.HomeActivity;
import com.stone.wechatcleaner.module.launcher.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/** Clean animation, share screen, rating dialog and cards, each reached by a scan and a clean from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class CleanAndShareTest {
    /**
     * 3 * MB is the size the share screen shows as "3.0MB".
     */
    private static final long MB = 1024 * 1024;
    private final TestScheduler clock = new TestScheduler();
    /**
     * The file in the selected folder, which the clean must delete.
     */
    private final File junk = new File(Environment.getExternalStorageDirectory(), "junk/a.tmp");
    /**
     * The file in the unselected folder, which must survive the clean.
     */
    private final File kept = new File(Environment.getExternalStorageDirectory(), "kept/b.tmp");
    /**
     * Kept from scanAndClean so a test can check that quitting the share screen also finishes
     * Home.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        for (int group = 0; group <= 3; group++) PrefUtil.clearPrefs(group);
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        ShadowChoreographer.setPaused(true); // endless animations: frames run only as time passes
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        for (int group = 0; group <= 3; group++) PrefUtil.clearPrefs(group);
        RxJavaPlugins.reset();
        ScanInput.clear();
        g.setReplyForTest("YOUR_CARD_SPOT_ID", null);
        g.setReplyForTest("YOUR_QQ_SPOT_ID", null);
    }

    /** Moves both clocks (Rx timers and the main looper) on, in frame-sized steps for the animators. */
    private void pass(long ms) {
        // For example, pass(40) moves 16, 16 and then 8 ms, each followed by looper idling for the
        // same span.
        for (long d; ms > 0; ms -= d) {
            d = Math.min(ms, 16);
            clock.advanceTimeBy(d, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d));
        }
    }

    private void step() throws InterruptedException {
        // The real sleep lets background scan and delete threads progress between virtual steps.
        Thread.sleep(10);
        pass(20);
    }

    private static Intent next(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Launcher → Home scans a selected file (and an unselected one) → clean; returns the animation's intent. */
    private Intent scanAndClean(long bytes, boolean withUnselected) throws Exception {
        ScanInput.clear();
        // Deleting kept first ensures kept.exists() below reflects this run, not a file left by an
        // earlier one.
        kept.delete();
        junk.getParentFile().mkdirs();
        // The size set here drives the cleaned size shown and, through it, the animation's length.
        try (RandomAccessFile f = new RandomAccessFile(junk, "rw")) { f.setLength(bytes); } // sparse
        // The exists checks below require files under the folder added with 8 to be cleaned and
        // those under the folder added with 0 to stay.
        ScanInput.add(8, junk.getParent());
        if (withUnselected) {
            kept.getParentFile().mkdirs();
            try (RandomAccessFile f = new RandomAccessFile(kept, "rw")) { f.setLength(MB); }
            ScanInput.add(0, kept.getParent());
        }
        PrefUtil.putBoolean("normal_start", 0, true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // One second lets the splash timer fire, so next(launcher) yields Home's intent.
        pass(1000);
        home = Robolectric.buildActivity(HomeActivity.class, next(launcher)).setup().get();
        Button clean = home.findViewById(R.id.bt_home_bottom);
        // The bottom button reads stop while the scan runs; once its text changes, the same click
        // means clean.
        for (int i = 0; i < 300 && clean.getText().equals(home.getString(R.string.stop)); i++) step();
        clean.performClick();
        Intent anim = next(home);
        // Deletion finishes off the main thread, so this waits up to 300 steps for the file to go.
        for (int i = 0; i < 300 && junk.exists(); i++) step();
        assertFalse(junk.exists());
        assertEquals(withUnselected, kept.exists());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline()); // the animation's timer starts at once
        return anim;
    }

    /** Scan, clean and animation; returns the share screen's intent. */
    private Intent cleanToShare(boolean withUnselected) throws Exception {
        Intent anim = scanAndClean(3 * MB, withUnselected);
        Robolectric.buildActivity(CleanAnimActivity.class, anim).setup();
        // 3 MB gives 3 / 100 * 0.8 = 0.024 s, which is raised to the 3 s minimum, so 3000 ms
        // reaches the share start.
        pass(3000);
        // The animation activity was not kept, so the start is read from the application's shadow.
        Intent share = started();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return share;
    }

    private static ShareActivity share(Intent intent) {
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static Fragment fragment(ShareActivity share) {
        return share.getFragmentManager().findFragmentById(R.id.fl_fragment_root);
    }

    private static Intent started() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Registers a bare package with the shadow package manager, so lookups of that package name
     * find it installed.
     */
    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A one-colour picture file for the picture URLs of the ad config. */
    public static String picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), "pic" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        // The path is put into the ad-config JSON as a picture URL.
        return file.getPath();
    }

    /** Waits (Glide loads on its own threads) until the view shows the picture's colour. */
    public static boolean shows(ImageView view, int color) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Drawable d = view.getDrawable();
            // Only a BitmapDrawable whose top-left pixel equals the colour counts. With 300 rounds
            // of 10 ms sleep and 20 ms idle, the check gives up after roughly 3 s of real time.
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == color) return true;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return false;
    }

    @Test
    public void cleanAnimationCountsDownThenOpensShare() throws Exception {
        Intent intent = scanAndClean(500 * MB, false);
        assertEquals(CleanAnimActivity.class.getName(), intent.getComponent().getClassName());
        CleanAnimActivity anim = Robolectric.buildActivity(CleanAnimActivity.class, intent).setup().get();
        LottieAnimationView lottie = anim.findViewById(R.id.lottie_clean_anim);
        for (int i = 0; i < 500 && !lottie.isAnimating(); i++) { // the composition loads first
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(lottie.isAnimating());
        TextView size = anim.findViewById(R.id.tv_size_clean_anim);
        assertTrue(size.getText().toString().endsWith("MB"));
        pass(2000);
        assertTrue(size.getText().toString().startsWith("25")); // half way: about 250 MB
        pass(1999); // 500 MB: 500 / 100 * 0.8 s = 4 s, between 3 s and the 6 s default
        // At 3999 ms no start is posted; the next millisecond reaches 4 s and opens the share
        // screen.
        assertNull(next(anim));
        pass(1);
        Intent share = next(anim);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(anim.isFinishing());
        // Another 50 ms after finishing lets the counter settle on 0B.
        pass(50);
        assertEquals("0B", size.getText().toString());

        PrefUtil.putInt("card_ad_clean_anim_threshold", 1, 3); // a stored cap of 3 s
        // Rebuilding with the same 500 MB intent, the 3 s cap now ends the animation at 3000 ms
        // instead of 4000.
        anim = Robolectric.buildActivity(CleanAnimActivity.class, intent).setup().get();
        pass(2999);
        assertNull(next(anim));
        pass(1);
        assertEquals(ShareActivity.class.getName(), next(anim).getComponent().getClassName());
    }

    @Test
    public void shareScreenShowsSizeAndCardTypeFragmentSharesAndQuits() throws Exception {
        ShareActivity share = share(cleanToShare(true));
        assertEquals("3.0MB", ((TextView) share.findViewById(R.id.tv_size_result)).getText().toString());
        // When an unselected file is left, back stays visible and last_all_clean_time is not
        // written. In the second round nothing is left, so back hides and the time is recorded.
        assertEquals(View.VISIBLE, share.findViewById(R.id.iv_share_back).getVisibility());
        assertEquals(0, PrefUtil.getLong2("last_all_clean_time", 0));
        // With no card reply stored, ShareCardFragment is chosen; with no share-page fields
        // stored, the install card stays gone.
        assertTrue(fragment(share) instanceof ShareCardFragment);
        assertEquals(View.GONE, share.findViewById(R.id.card_install_card_share).getVisibility());

        // cardType 1 yields ShareMainFragment here, while a stored card_ad_type of 3 yields
        // CardAdFragment below.
        g.setReplyForTest("YOUR_CARD_SPOT_ID", "{cacheTime:60,contents:[{cardType:1}]}");
        Intent intent = cleanToShare(false);
        share = share(intent);
        assertEquals(View.INVISIBLE, share.findViewById(R.id.iv_share_back).getVisibility());
        assertTrue(System.currentTimeMillis() - PrefUtil.getLong2("last_all_clean_time", 0) < 1000);
        assertTrue(fragment(share) instanceof ShareMainFragment);
        // The share button's SEND intent is addressed to this package, which must be installed
        // first.
        install("com.tencent.mm");
        share.findViewById(R.id.bt_share_main).performClick();
        Intent send = next(share);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        share.findViewById(R.id.bt_quit_share_main).performClick();
        assertTrue(share.isFinishing());
        // Quitting also finished Home, the instance kept from the second scanAndClean.
        assertTrue(home.isFinishing());

        PrefUtil.putInt("card_ad_type", 1, 3);
        // The same intent now gives a different fragment, so the type is read from preferences
        // each time the screen is created.
        assertTrue(fragment(share(intent)) instanceof CardAdFragment);
    }

    /**
     * A dialog counts as shown only if it is newer than the latest one before the build and is
     * showing, so an older dialog cannot pass the check.
     */
    private static ShareActivity shareWithDialog(Intent intent, boolean shown) {
        Dialog before = ShadowDialog.getLatestDialog();
        ShareActivity share = share(intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(shown, dialog != before && dialog.isShowing());
        return share;
    }

    @Test
    public void ratingDialogAfterThreeDaysRateNeverAgainLaterNotThisVersion() throws Exception {
        Intent intent = cleanToShare(false);
        for (int i = 0; i < 3; i++) shareWithDialog(intent, false); // openings within 72 h are counted
        assertEquals(3, PrefUtil.getInt2("open_time", 0));
        // Moving first_clean_finish_time back by 259,200,001 ms, just over 72 h, makes the next
        // opening show the dialog.
        PrefUtil.putLong("first_clean_finish_time", 0, System.currentTimeMillis() - 72 * 3600_000L - 1);
        shareWithDialog(intent, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive_score_dialog).performClick();
        // Rating opens the store page for the app's own id and closes the dialog, and the next
        // opening shows none.
        assertEquals("market://details?id=com.stone.wechatcleaner", started().getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shareWithDialog(intent, false);

        // Clearing market_jump_sp removes the rating record, so the dialog returns and the
        // negative button can be tested.
        RuntimeEnvironment.getApplication().getSharedPreferences("market_jump_sp", 0).edit().clear().commit();
        shareWithDialog(intent, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_negative_score_dialog).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the negative button the dialog stays away, but raising the installed versionCode
        // brings it back, so that suppression is tied to the version.
        shareWithDialog(intent, false);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.stone.wechatcleaner").versionCode++;
        shareWithDialog(intent, true);
    }

    @Test
    public void shareCardShowsStoredInstallCardUnlessAppInstalled() throws Exception {
        int blue = 0xFF3366CC;
        // These fields fill the share-page install card, with a blue picture file as its icon.
        g.setReplyForTest("YOUR_QQ_SPOT_ID", "{cacheTime:60,contents:[{qqdaoliuSharepageShow:1,qqdaoliuSharepageTitle:'Title',"
                + "qqdaoliuSharepageCorner:'Corner',qqdaoliuSharepageIcon:'" + picture(blue) + "',"
                + "qqdaoliuShareNoGpUrl:'http://store/qq',qqdaoliuShareAppPkg:'com.qq.cleaner'}]}");
        Intent intent = cleanToShare(false);
        ShareActivity share = share(intent);
        View card = share.findViewById(R.id.card_install_card_share);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Title", ((TextView) share.findViewById(R.id.tv_qq_ad_title)).getText().toString());
        assertEquals("Corner", ((TextView) share.findViewById(R.id.tv_product_mate)).getText().toString());
        assertTrue(shows(share.findViewById(R.id.ic_qq_card_share), blue));
        // Both the card itself and its install button open qqdaoliuShareNoGpUrl.
        card.performClick();
        assertEquals("http://store/qq", next(share).getDataString());
        share.findViewById(R.id.install_button_card_share).performClick();
        assertEquals("http://store/qq", next(share).getDataString());

        install("com.qq.cleaner");
        // Once qqdaoliuShareAppPkg is installed, the card hides although its stored fields remain.
        assertEquals(View.GONE, share(intent).findViewById(R.id.card_install_card_share).getVisibility());
    }

    @Test
    public void cardAdShowsStoredContentAndOpensLinkOrStorePage() throws Exception {
        int green = 0xFF33CC66;
        g.setReplyForTest("YOUR_CARD_SPOT_ID", "{cacheTime:60,contents:[{cardType:3,title:'T',subtitle:'S',"
                + "linkcardAppName:'App',linkcardImageUrl:'" + picture(green) + "',linkcardNoGpUrl:'http://link'}]}");
        Intent intent = cleanToShare(false);
        ShareActivity share = share(intent);
        assertEquals("T", ((TextView) share.findViewById(R.id.tv_title_card_ad)).getText().toString());
        assertEquals("S", ((TextView) share.findViewById(R.id.tv_subtitle_card_ad)).getText().toString());
        assertEquals("App", ((TextView) share.findViewById(R.id.tv_app_name_card_ad)).getText().toString());
        assertTrue(shows(share.findViewById(R.id.iv_pic_card_ad), green));
        share.findViewById(R.id.bt_install_card_ad).performClick();
        // linkcardNoGpUrl is stored under card_ad_link_gp_url, the swap LauncherTest checks, and
        // that is the link this button opens.
        assertEquals("http://link", next(share).getDataString());

        // With that key emptied, the button falls back to a fixed web page URL.
        PrefUtil.putString("card_ad_link_gp_url", 1, "");
        share = share(intent);
        share.findViewById(R.id.bt_install_card_ad).performClick();
        assertEquals("http://www.coolapk.com/apk/com.ccmt.supercleaner", next(share).getDataString());
        share.findViewById(R.id.button_quit_card_ad).performClick();
        // The quit button closes the share screen.
        assertTrue(share.isFinishing());
    }
}
