/*
 * Runs background upkeep for the app. onCreate sets downloadDir, registers with the event bus and
 * a download-complete receiver, and starts pruning empty folders under FileUtils.getWechatDir on
 * an io thread. A sticky DOWNLOAD event makes downloadApk record its target in apkFile and either
 * install the file, if one with the expected md5 already exists, or enqueue it with
 * DownloadManager. installApk reads apkFile and opens only an apk whose package name and
 * signatures match the installed app.
 */
package com.stone.wechatcleaner.service;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.schedulers.Schedulers;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.stone.wechatcleaner.util.FileUtils;
import com.stone.wechatcleaner.util.Md5Utils;
import com.stone.wechatcleaner.entity.EventType;
import com.stone.wechatcleaner.entity.EventWrapper;
import com.stone.wechatcleaner.entity.VersionResultEntity;

import java.io.File;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanerService extends Service {

    /**
     * Set when a request is enqueued and never cleared here, so each service instance enqueues at
     * most one download.
     */
    private boolean downloading;
    /**
     * The target of the latest downloadApk call; installApk reads it.
     */
    private File apkFile;
    private String downloadDir;
    private BroadcastReceiver downloadReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This is the same public Downloads folder that the request in downloadApk writes into, so
        // the md5 check there can find an earlier download.
        downloadDir = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DOWNLOADS;
        EventBus.getDefault().register(this);
        // The emitter never emits; the Flowable only serves to run pruneEmptyDirs on an io thread
        // instead of the main thread.
        Flowable.create(this::pruneEmptyDirs, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).subscribe();

        // onDestroy unregisters this receiver.
        downloadReceiver = new DownloadCompleteReceiver(this);
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Only subfolders of the root are visited; the root itself and files placed directly in it are
     * kept.
     */
    private void cleanEmptyDirs() {
        File dirRoot = FileUtils.getWechatDir();
        if (dirRoot == null || !dirRoot.exists()) {
            return;
        }

        for (File file : dirRoot.listFiles()) {
            if (file.isDirectory()) {
                deleteEmptyDirs(file);
            }
        }
    }

    // A directory that holds nothing but a ".nomedia" file counts as empty.
    private void deleteEmptyDirs(File dir) {
        File[] files = dir.listFiles();
        if (files.length == 0) {
            dir.delete();
        } else if (files.length == 1 && TextUtils.equals(".nomedia", files[0].getName())) {
            files[0].delete();
            dir.delete();
        } else {
            // The parent is not checked again after its children are pruned: for a/b with b empty,
            // b is deleted but a stays until the next pass.
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteEmptyDirs(file);
                }
            }
        }
    }

    /**
     * Because the event is sticky, a DOWNLOAD posted before register still arrives on
     * registration; removing it stops it being delivered again. The handler runs off the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onUpdate(EventWrapper eventWrapper) {
        if (eventWrapper.eventType == EventType.DOWNLOAD) {
            EventBus.getDefault().removeStickyEvent(eventWrapper);
            downloadApkWithNotification((VersionResultEntity)eventWrapper.obj);
        }
    }

    private void downloadApkWithNotification(VersionResultEntity versionResultEntity) {
        downloadApk(versionResultEntity, false);
    }

    /**
     * hideNotification false keeps the system notification visible until the download completes.
     */
    private void downloadApk(VersionResultEntity versionResultEntity, boolean hideNotification) {

        String url = versionResultEntity.data.downloadUrl;
        String remoteMd5 = versionResultEntity.data.md5;
        // For example, versionName 1.2 gives WeChatCleaner_1.2.apk, which is used both for the
        // local check and for the download destination.
        String fileName = "WeChatCleaner_" + versionResultEntity.data.versionName + ".apk";
        // downloadDir is set in onCreate, before the service registers for DOWNLOAD events.
        apkFile = new File(downloadDir, fileName);

        // An already downloaded apk with the expected checksum is installed right away.
        if (apkFile.exists() && TextUtils.equals(remoteMd5, Md5Utils.getFileMd5(apkFile.getAbsolutePath()).toUpperCase())) {
            // Reached only when the upper-cased local hash equals the server md5 exactly; a server
            // md5 in lower case never matches, so the file is downloaded again.
            installApk();
            return;
        }

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Later calls do nothing while the flag is set, even if they ask for another version.
        if (!downloading) {
            downloading = true;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The request is allowed only over Wi-Fi, so on mobile data it waits.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setMimeType("application/vnd.android.package-archive");
            request.setNotificationVisibility(hideNotification ?
                    DownloadManager.Request.VISIBILITY_HIDDEN : DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // This matches apkFile's folder and name, so a finished download passes the md5 check
            // on a later DOWNLOAD event.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadManager.enqueue(request);
        }
    }

    /**
     * Returns quietly if no target is set or the signature check fails; the FileProvider URI and
     * its read grant let the package installer open the file.
     */
    final void installApk() {
        if (apkFile == null || !isSignedLikeThisApp(apkFile)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProvider.getUriForFile(this, "com.stone.wechatcleaner.fileprovider", apkFile), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, has at least one signature, carries this app's
     * package name, and its signature array equals the installed one element by element in order.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !TextUtils.equals(archive.packageName, getPackageName())) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // If the system kills the service, it is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes both registrations made in onCreate.
        unregisterReceiver(downloadReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Has the FlowableOnSubscribe shape, so onCreate can pass it as a method reference.
     */
    void pruneEmptyDirs(FlowableEmitter<Object> emitter) throws Exception {
        cleanEmptyDirs();
    }
}
