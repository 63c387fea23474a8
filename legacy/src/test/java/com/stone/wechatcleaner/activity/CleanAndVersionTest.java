/*
 * Exercises the result screen and the update check of HomeActivity with helpers inherited from
 * LegacyTest. One test selects a group, cleans, waits until its files are gone, then checks the
 * chart slices, the size texts and the intents fired from the share dialog. The other serves a
 * release file from a local UpdateServer on the port of the app's update_server URL. It rewrites
 * that file between checks to go from "no update" to "update available", and ends at the download
 * request that CleanerService enqueues. stopServer runs after each test so that the server never
 * outlives it.
 */
package com.stone.wechatcleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.data.PieEntry;
import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.service.CleanerService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import updateserver.UpdateServer;

public class CleanAndVersionTest extends LegacyTest {
    /**
     * Stays null in tests that start no server, which stopServer allows for.
     */
    private UpdateServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void cleanShowsChartAndShares() throws Exception {
        HomeActivity home = scanToResult();
        // Checking the header of row 2 adds that whole group to the selection before cleaning.
        rows(home.mLvResult).get(2).getHeader().findViewById(R.id.header_checkbox).performClick();
        idle();
        home.mBtnBottomClean.performClick();
        File root = new File(Environment.getExternalStorageDirectory(), ACCOUNT);
        // Deletion finishes off the main thread, so the test waits until all three selected files
        // are gone.
        until(() -> !new File(root, "image2/p1.jpg").exists() && !new File(root, "video/v.jpg").exists()
                && !new File(root, "sns/a/1.jpg").exists());
        // The files inside sns/a are removed but the folder itself stays.
        assertTrue(new File(root, "sns/a").isDirectory());
        idle();

        assertEquals(View.VISIBLE, home.mRootRlShare.getVisibility());
        List<PieEntry> slices = home.mPieChart.getData().getDataSet().getEntries();
        // The slices sum to 2800 bytes, and 2800/1024 ≈ 2.73, which the two share texts below
        // show.
        float[] expected = {700, 700, 500, 600, 300}; // picture, file, voice, video, caches
        for (int i = 0; i < 5; i++) assertEquals(expected[i], slices.get(i).getValue(), 0);
        assertEquals("Pictures 700B", home.mTvImageSize.getText().toString());
        assertEquals("Caches 300B", home.mTvFriendsSize.getText().toString());
        assertEquals("Freed: 2.73KB of chat junk", home.mTvShareGarbageSize.getText().toString());
        // This sentence repeats the freed amount as a bare number without a unit.
        assertEquals("That is 2.73 more room for new chats", home.mTvShareBeyond.getText().toString());

        home.mShareButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first share target shows a toast and sends ACTION_SEND to one fixed package, with
        // the image as a content URI of the app's FileProvider.
        dialog.findViewById(R.id.rl_root_share_wechat).performClick();
        assertEquals(app.getString(R.string.share_to_wechat), ShadowToast.getTextOfLatestToast());
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.stone.wechatcleaner.fileprovider", image.getAuthority());
        dialog.findViewById(R.id.rl_root_share_wechat_friends).performClick();
        // The second share target is told apart only by the platform extra.
        assertEquals("WechatMoments", shadowOf(app).getNextStartedActivity().getStringExtra("platform"));
        dialog.findViewById(R.id.share_button_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void versionPopupWifiServerDialogAndDownload() throws Exception {
        File release = File.createTempFile("release", ".properties");
        release.deleteOnExit();
        write(release, 1);
        // The server listens on the port of the app's configured update URL, so the app's requests
        // reach it.
        int port = Uri.parse(app.getString(R.string.update_server)).getPort();
        server = new UpdateServer(port, release);
        server.start();
        HomeActivity home = scanToResult();

        PopupWindow popup = checkVersion(home);
        assertEquals("Check version 1.0", ((TextView) popup.getContentView().findViewById(R.id.tv_popup_check_version)).getText().toString());
        // Without an active Wi-Fi network the check stops at a toast after the popup closes.
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
        assertEquals(app.getString(R.string.wifi_enabled_false), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network so that the next click reaches the server.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        checkVersion(home).getContentView().performClick();
        // Release version 1 gives no update. The reply arrives asynchronously, so the test waits
        // for the toast.
        until(() -> app.getString(R.string.no_need_to_update).equals(ShadowToast.getTextOfLatestToast()));

        // Rewriting the same file raises the served version to 2, with versionName 1.1.
        write(release, 2);
        checkVersion(home).getContentView().performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New version 1.1", ((TextView) dialog.findViewById(R.id.update_dialog_title)).getText().toString());
        assertEquals("Faster scans.", ((TextView) dialog.findViewById(R.id.update_dialog_desc)).getText().toString());
        // Clears earlier service starts so that the next started service is the one from the
        // confirm button.
        shadowOf(home).clearStartedServices();
        dialog.findViewById(R.id.update_dialog_button_confirm).performClick();
        assertFalse(dialog.isShowing());

        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(CleanerService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so it is built and started from
        // the recorded intent.
        Robolectric.buildService(CleanerService.class, service).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request must be enqueued by the service.
        until(() -> shadowOf(dm).getRequestCount() == 1);
    }

    private PopupWindow checkVersion(HomeActivity home) {
        home.mBtnCheckVersion.performClick();
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * The server's release file names an apk file next to it; each call rewrites both, and a
     * different version changes the apk contents.
     */
    private static void write(File release, int version) throws Exception {
        File apk = new File(release.getPath() + ".apk"); // the file the server offers, beside its release file
        apk.deleteOnExit();
        try (FileWriter w = new FileWriter(apk)) {
            w.write("apk " + version);
        }
        try (FileWriter w = new FileWriter(release)) {
            // versionName is "1." followed by version - 1, so version 1 gives 1.0 and version 2
            // gives 1.1.
            w.write("version=" + version + "\nversionName=1." + (version - 1) + "\ntext=Faster scans.\napk=" + apk.getName()
                    + "\ndownloadUrl=http://localhost/WeChatCleaner.apk\n");
        }
    }
}
