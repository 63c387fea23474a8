/*
 * Checks two jobs of CleanerService on emulated storage. Starting the service prunes folders under
 * the chat root that are empty or hold only a .nomedia file. A sticky EventBus update event makes
 * it compare the release MD5 with an apk already in Download: a match skips the download,
 * otherwise it queues a DownloadManager request. In neither case does an installer screen open.
 */
package com.stone.wechatcleaner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.stone.wechatcleaner.activity.LegacyTest;
import com.stone.wechatcleaner.entity.EventType;
import com.stone.wechatcleaner.entity.EventWrapper;
import com.stone.wechatcleaner.entity.VersionResultEntity;
import com.stone.wechatcleaner.util.Md5Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

public class CleanerServiceTest extends LegacyTest {

    @Test
    public void prunesEmptyAndNomediaFoldersUnderTheChatRoot() throws Exception {
        File chat = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg");
        new File(chat, "acc/empty").mkdirs();
        file("tencent/MicroMsg/acc/nomedia/.nomedia", 0, 0);
        file("tencent/MicroMsg/acc/kept/f", 1, 0);
        file("tencent/MicroMsg/top.txt", 1, 0);
        // startCommand sets off the pruning, which runs off the main thread, hence the wait.
        ServiceController<CleanerService> service = Robolectric.buildService(CleanerService.class).create().startCommand(0, 1);
        until(() -> !new File(chat, "acc/nomedia").exists() && !new File(chat, "acc/empty").exists());
        // Folders with real files and files at the root level stay.
        assertTrue(new File(chat, "acc/kept/f").exists());
        assertTrue(new File(chat, "top.txt").exists());
        service.destroy();
    }

    @Test
    public void downloadIsEnqueuedUnlessAMatchingApkIsThereAndOnlySignedApksInstall() throws Exception {
        // A 64-byte zero-filled apk named for version 1.1, the same version as the release built
        // below.
        File apk = file("Download/WeChatCleaner_1.1.apk", 64, 0);
        ServiceController<CleanerService> controller = Robolectric.buildService(CleanerService.class).create().startCommand(0, 1);
        CleanerService service = controller.get();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

        // same MD5 as the apk there: no download; the apk is not signed like the app: no install
        EventBus.getDefault().postSticky(new EventWrapper(release(Md5Utils.getFileMd5(apk.getPath()).toUpperCase()), EventType.DOWNLOAD));
        // The service consumes the sticky event, which removes it; the extra 100 ms lets its work
        // finish before the checks.
        until(() -> EventBus.getDefault().getStickyEvent(EventWrapper.class) == null);
        Thread.sleep(100);
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A digest that can't match forces a download request.
        EventBus.getDefault().postSticky(new EventWrapper(release("0000"), EventType.DOWNLOAD));
        until(() -> shadowOf(dm).getRequestCount() == 1);
        // Announcing a finished download still starts no installer activity.
        service.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.destroy();
    }

    /**
     * Builds a version 1.1 release answer carrying the given digest.
     */
    private static VersionResultEntity release(String md5) {
        VersionResultEntity entity = new VersionResultEntity();
        entity.data.versionName = "1.1";
        entity.data.md5 = md5;
        entity.data.downloadUrl = "http://localhost/WeChatCleaner.apk";
        return entity;
    }
}
