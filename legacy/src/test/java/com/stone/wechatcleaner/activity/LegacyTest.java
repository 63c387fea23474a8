/*
 * Base for the Robolectric tests: lays out chat-app files on emulated external storage, grants
 * permissions, starts activities while keeping their controllers, and steps the paused main looper
 * while real background threads finish. setUpApp clears the FileProvider's static root cache and
 * tearDownActivities destroys every started activity and drops the sticky events of the
 * process-wide EventBus, so nothing carries over from one test to the next. The row helpers read a
 * sticky-header list's laid-out children by index.
 */
package com.stone.wechatcleaner.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/** Chat-app files on Robolectric's external storage, the app's start, and the idle loops. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public abstract class LegacyTest {
    /**
     * Path of the one chat account the fixtures create, relative to the storage root.
     */
    static final String ACCOUNT = "tencent/MicroMsg/0123456789abcdef0123456789abcdef/";
    /**
     * One day in milliseconds, used to backdate file times.
     */
    static final long DAY = 86_400_000L;
    protected Application app;
    /**
     * Holds the controller of every activity built through start, in order, so that teardown and
     * controller can reach them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider caches its roots statically: each test has another temp external storage
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDownActivities() {
        for (ActivityController<?> c : started) {
            try {
                // Each controller is driven to destroyed; a RuntimeException from one is
                // swallowed, so the rest and the sticky-event cleanup still run.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Creates a zero-filled file of exactly size bytes with the given modification time, making
     * parent folders as needed; a time of 0 is the epoch.
     */
    protected static File file(String path, int size, long time) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(size);
        }
        f.setLastModified(time);
        return f;
    }

    /** 2800 bytes: caches 100 + 200 (checked from the start), pictures 300 + 400, voice 500, video 600, file 700. */
    static void chatFiles() throws Exception {
        long now = System.currentTimeMillis();
        file(ACCOUNT + "sns/a/1.jpg", 100, now);
        file(ACCOUNT + "image/2", 200, now);
        file(ACCOUNT + "image2/p1.jpg", 300, now);
        // p2 is dated three days back, so the picture grid puts it in its own day group.
        file(ACCOUNT + "image2/p2.jpg", 400, now - 3 * DAY);
        file(ACCOUNT + "voice2/x/v.amr", 500, now);
        file(ACCOUNT + "video/v.mp4", 600, now);
        // The 50-byte v.jpg beside the video is not in the 2800-byte total, as the 2.73KB the scan
        // test waits for shows.
        file(ACCOUNT + "video/v.jpg", 50, now);
        // The file category lies under the shared Download folder, outside the account.
        file("tencent/MicroMsg/Download/doc.pdf", 700, now);
    }

    void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start, resume and visible, and one idle then
        // runs what it posted.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        T activity = c.setup().get();
        idle();
        return activity;
    }

    <T extends Activity> ActivityController<T> controller(T activity) {
        // Matches by identity; an activity that was not started through start fails the test.
        for (ActivityController<?> c : started) {
            if (c.get() == activity) {
                @SuppressWarnings("unchecked") ActivityController<T> t = (ActivityController<T>) c;
                return t;
            }
        }
        throw new AssertionError();
    }

    /** Starts the launcher with the chat files and storage access, and waits for the result screen. */
    HomeActivity scanToResult() throws Exception {
        chatFiles();
        grant();
        HomeActivity home = start(HomeActivity.class, null);
        until(() -> home.mRootRlResult.getVisibility() == View.VISIBLE);
        return home;
    }

    protected static void idle() {
        // Advances the paused main looper by half a second of virtual time, running any task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Real threads (Rx, server) work while the paused main looper runs what they post. */
    protected static void until(BooleanSupplier done) throws InterruptedException {
        // Gives up after about 1000 rounds. Each round sleeps 10 ms of real time for the
        // background threads, then advances the looper 100 ms to run what they posted.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 1000) throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The laid-out rows of a sticky list (each a WrapperView, with its header when it starts a group). */
    static List<WrapperView> rows(StickyListHeadersListView list) {
        // Idling first lets pending layout and adapter updates reach the views.
        idle();
        ListView inner = list.getWrappedList();
        List<WrapperView> rows = new ArrayList<>();
        for (int i = 0; i < inner.getChildCount(); i++) {
            // Children that aren't WrapperViews are skipped.
            if (inner.getChildAt(i) instanceof WrapperView) rows.add((WrapperView) inner.getChildAt(i));
        }
        return rows;
    }

    static void clickRow(StickyListHeadersListView list, int position) {
        ListView inner = list.getWrappedList();
        // The position doubles as the child index, so it matches only while the list is at the top
        // and the row is laid out.
        inner.performItemClick(inner.getChildAt(position), position, position);
        idle();
    }
}
