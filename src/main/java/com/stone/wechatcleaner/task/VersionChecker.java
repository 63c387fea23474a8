/*
 * Reads the installed versionCode and versionName, sends them as query parameters to the server's
 * version path on an io thread, parses the JSON reply into a VersionResultEntity and posts the
 * answer to the main looper. get does the blocking HTTP read and is also used by PackageScanner.
 * An update is reported only when the reply has a data object, code 0 and a server version above
 * the installed code. The listener field is read when the posted Runnable runs, so set it before
 * check.
 */
package com.stone.wechatcleaner.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.application.WeChatCleaner;
import com.stone.wechatcleaner.entity.VersionResultEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import io.reactivex.schedulers.Schedulers;

/**
 * Asks the update server (address: R.string.update_server) whether a newer version than the
 * installed one exists, and tells the listener on the main thread. A failed request counts as no
 * update.
 */
public class VersionChecker {

    public interface Listener {
        void onResult(boolean hasUpdate, VersionResultEntity entity);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void check() {
        // The Handler is bound to the main looper, not the caller's, so check may be called from
        // any thread and the answer still arrives on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        Schedulers.io().scheduleDirect(() -> {
            VersionResultEntity entity = null;
            boolean hasUpdate = false;
            try {
                Context context = WeChatCleaner.getAppContext();
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // versionName is URL-encoded because it may hold characters not allowed in a
                // query: versionCode 12 and versionName "1.2 beta" give
                // "version?versionCode=12&versionName=1.2+beta".
                JSONObject json = new JSONObject(get("version?versionCode=" + info.versionCode
                        + "&versionName=" + URLEncoder.encode(info.versionName, "UTF-8")));
                entity = new VersionResultEntity();
                entity.code = json.getInt("code");
                entity.msg = json.optString("msg");
                JSONObject data = json.optJSONObject("data");
                // Without a data object the listener still gets code and msg, but hasUpdate stays
                // false.
                if (data != null) {
                    entity.data.version = data.getInt("version");
                    entity.data.versionName = data.getString("versionName");
                    entity.data.upTime = data.optLong("upTime");
                    entity.data.size = data.optLong("size");
                    entity.data.text = data.optString("text");
                    // optString gives an empty string when md5 is absent, so toUpperCase never
                    // sees null.
                    entity.data.md5 = data.optString("md5").toUpperCase();
                    entity.data.downloadUrl = data.getString("downloadUrl");
                    // Server version 13 with installed code 12 and code 0 gives true; version 12
                    // gives false, as does any non-zero code.
                    hasUpdate = entity.code == 0 && entity.data.version > info.versionCode;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Final copies for the lambda, since entity and hasUpdate are reassigned in the try.
            VersionResultEntity result = entity;
            boolean update = hasUpdate;
            main.post(() -> listener.onResult(update, result));
        });
    }

    /** GET of a path on the update server; the body as text. */
    static String get(String path) throws Exception {
        // The path is appended as is, so the update_server string must already end where the paths
        // expect to start.
        URL url = new URL(WeChatCleaner.getAppContext().getString(R.string.update_server) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connect and read each time out after 5 seconds; the exception goes to the caller, whose
        // catch turns it into no result.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // HttpURLConnection throws here for an error status such as 404, so only a successful body
        // is ever returned.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read gives -1 at end of stream; with a non-empty buffer it never returns 0, so "> 0"
            // ends the loop exactly there.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // disconnect runs in finally, so the connection is released even when the read fails.
            connection.disconnect();
        }
    }
}
