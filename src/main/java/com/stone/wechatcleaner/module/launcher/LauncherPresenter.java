/*
 * Runs the launcher's background startup work when onSuccess is called. It touches
 * Junk.getInstance() on an IO thread, refreshes three groups of remote settings (card ads, QQ ads,
 * update info) and counts launches. Each fetch uses its own number (1 for card ads, 2 for update
 * info, 3 for QQ ads) for every PrefUtil read, write and clearPrefs call. It sends a request only
 * when its stored cacheTime has run out since its stored last time. A successful response is
 * parsed from JSON and its first contents element is saved. Errors are ignored, so the group's
 * last time is not updated and the next call tries again.
 */
package com.stone.wechatcleaner.module.launcher;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import android.text.TextUtils;

import com.b.a.a.g;
import com.b.a.a.h;
import com.b.a.a.i;
import com.stone.wechatcleaner.base.util.LogUtil;
import com.stone.wechatcleaner.base.util.PrefUtil;
import com.stone.wechatcleaner.data.source.Junk;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherPresenter implements LauncherContract.Presenter {

    /**
     * The view is accepted but not stored, and the presenter never calls back into it.
     */
    LauncherPresenter(LauncherContract.View view) {
    }

    /**
     * Compares whole elapsed minutes with the cache time. Example: cacheTimeMinutes 30 and a fetch
     * 45 minutes ago gives 45 < 30, false, so the group is fetched again. At 29.9 minutes the
     * truncated 29 is still fresh. A cache time of 0 is never fresh.
     */
    private boolean isCacheFresh(int cacheTimeMinutes, long lastTime) {
        return (System.currentTimeMillis() - lastTime) / 1000 / 60 < cacheTimeMinutes;
    }

    /**
     * Calls Junk.getInstance() on an IO-scheduler thread, so whatever that call does stays off the
     * main thread. Nothing is emitted, and the subscription is not kept.
     */
    private void scanJunkInBackground() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            Junk.getInstance();
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Counts launches up to 7 and then stops: a stored 6 becomes 7, and at 7 the condition fails
     * so nothing is written.
     */
    private void incrementLaunchCount() {
        int launchCount = PrefUtil.getInt2("launch_count", 0);
        if (launchCount <= 6) {
            PrefUtil.putInt("launch_count", 0, launchCount + 1);
        }
    }

    /**
     * Refreshes the card-ad settings under group 1. clearPrefs(1) is called before the request is
     * sent. The error callback writes nothing, so after a failure card_last_time stays stale and
     * the next launch requests again.
     */
    private void fetchCardAd() {
        int cacheTime = PrefUtil.getInt2("card_cache_time", 1);
        long lastFetch = PrefUtil.getLong2("card_last_time", 1);

        if (!isCacheFresh(cacheTime, lastFetch)) {
            PrefUtil.clearPrefs(1);
            h request = new h.a_2()
                    .a("YOUR_CARD_SPOT_ID")
                    .b("huawei")
                    .b(1)
                    .a(2)
                    .a();
            g.a(request, new i() {
                @Override
                public void a(int errorCode, String errorMessage) {
                    // no-op
                }

                @Override
                public void a(String response) {
                    LogUtil.logEvent("LingLongData", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // cacheTime and the fetch time are stored before contents is read. A
                        // response whose contents cannot be read therefore still counts as fresh
                        // for cacheTime minutes. optInt gives 0 when cacheTime is absent, which
                        // makes every later launch fetch again.
                        PrefUtil.putInt("card_cache_time", 1, json.optInt("cacheTime"));
                        PrefUtil.putLong("card_last_time", 1, System.currentTimeMillis());
                        // Only the first element of "contents" is read. A missing or empty array
                        // throws JSONException and leaves the rest of the group unset.
                        JSONObject content = json.getJSONArray("contents").getJSONObject(0);
                        // optInt and optString return defaults instead of throwing when a field is
                        // absent, and those defaults are stored like real values.
                        PrefUtil.putInt("card_ad_type", 1, content.optInt("cardType"));
                        PrefUtil.putString("card_ad_title", 1, content.optString("title"));
                        PrefUtil.putString("card_ad_subtitle", 1, content.optString("subtitle"));
                        PrefUtil.putString("card_ad_share_gp_url", 1, content.optString("sharecardGpUrl"));
                        PrefUtil.putString("card_ad_share_no_gp_url", 1, content.optString("sharecardNoGpUrl"));
                        PrefUtil.putString("card_ad_link_image_url", 1, content.optString("linkcardImageUrl"));
                        PrefUtil.putString("card_ad_link_gp_url", 1, content.optString("linkcardNoGpUrl"));
                        PrefUtil.putString("card_ad_link_no_gp_url", 1, content.optString("linkcardGpUrl"));
                        PrefUtil.putString("card_ad_link_app_name", 1, content.optString("linkcardAppName"));
                        PrefUtil.putString("card_ad_link_app_pkg", 1, content.optString("linkcardAppPkg"));
                        PrefUtil.putInt("card_ad_clean_anim_threshold", 1, content.optInt("cleanAnimTimeThreshold"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as fetchCardAd for the QQ-ad settings, with group 3, its own cache
     * time and a longer field list.
     */
    private void fetchQqAd() {
        int cacheTime = PrefUtil.getInt2("qq_cache_time", 3);
        long lastFetch = PrefUtil.getLong2("qq_last_time", 3);

        if (!isCacheFresh(cacheTime, lastFetch)) {
            PrefUtil.clearPrefs(3);
            if (!TextUtils.equals("jj", "huawei") && !TextUtils.equals("huawei", "huawei")) {
                PrefUtil.putInt("qq_ad_share_page_show", 3, 1);
                PrefUtil.putInt("qq_ad_clear_page_show", 3, 1);
                PrefUtil.putInt("qq_ad_full_page_show", 3, 1);
            }
            h request = new h.a_2()
                    .a("YOUR_QQ_SPOT_ID")
                    .b("huawei")
                    .b(1)
                    .a(2)
                    .a();
            g.a(request, new i() {
                @Override
                public void a(int errorCode, String errorMessage) {
                    // no-op
                }

                @Override
                public void a(String response) {
                    LogUtil.logEvent("LingLongData", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        PrefUtil.putInt("qq_cache_time", 3, json.optInt("cacheTime"));
                        PrefUtil.putLong("qq_last_time", 3, System.currentTimeMillis());
                        // As in fetchCardAd, a missing or empty contents array throws here. After
                        // that, only the cache time and last time of this response are stored.
                        JSONObject content = json.getJSONArray("contents").getJSONObject(0);
                        PrefUtil.putInt("qq_ad_share_page_show", 3, content.optInt("qqdaoliuSharepageShow"));
                        PrefUtil.putInt("qq_ad_clear_page_show", 3, content.optInt("qqdaoliuClearpageShow"));
                        PrefUtil.putInt("qq_ad_full_page_show", 3, content.optInt("qqdaoliuFullpageShow"));
                        PrefUtil.putString("qq_ad_share_page_title", 3, content.optString("qqdaoliuSharepageTitle"));
                        PrefUtil.putString("qq_ad_share_page_icon", 3, content.optString("qqdaoliuSharepageIcon"));
                        PrefUtil.putString("qq_ad_share_page_corner", 3, content.optString("qqdaoliuSharepageCorner"));
                        PrefUtil.putString("qq_ad_clear_page_picture", 3, content.optString("qqdaoliuClearpagePicture"));
                        PrefUtil.putString("qq_ad_full_page_picture", 3, content.optString("qqdaoliuFullpagePicture"));
                        PrefUtil.putString("qq_ad_share_gp_url", 3, content.optString("qqdaoliuShareGpUrl"));
                        PrefUtil.putString("qq_ad_share_no_gp_url", 3, content.optString("qqdaoliuShareNoGpUrl"));
                        PrefUtil.putString("qq_ad_share_app_pkg", 3, content.optString("qqdaoliuShareAppPkg"));
                        PrefUtil.putString("qq_ad_full_gp_url", 3, content.optString("qqdaoliuFullGpUrl"));
                        PrefUtil.putString("qq_ad_full_no_gp_url", 3, content.optString("qqdaoliuFullNoGpUrl"));
                        PrefUtil.putString("qq_ad_full_app_pkg", 3, content.optString("qqdaoliuFullAppPkg"));
                        PrefUtil.putString("qq_ad_no_junk_gp_url", 3, content.optString("qqdaoliuCleanGpUrl"));
                        PrefUtil.putString("qq_ad_no_junk_no_gp_url", 3, content.optString("qqdaoliuCleanNoGpUrl"));
                        PrefUtil.putString("qq_ad_no_junk_app_pkg", 3, content.optString("qqdaoliuCleanAppPkg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Stores the latest release details under group 2: version code, name, log and download link,
     * taken from the first contents element. Unlike the two ad fetches, it does not log the raw
     * response.
     */
    private void fetchUpdateInfo() {
        int cacheTime = PrefUtil.getInt2("update_cache_time", 2);
        long lastFetch = PrefUtil.getLong2("update_last_time", 2);

        if (!isCacheFresh(cacheTime, lastFetch)) {
            PrefUtil.clearPrefs(2);
            h request = new h.a_2()
                    .a("YOUR_UPDATE_SPOT_ID")
                    .b("huawei")
                    .b(1)
                    .a(2)
                    .a();
            g.a(request, new i() {
                @Override
                public void a(int errorCode, String errorMessage) {
                    // no-op
                }

                @Override
                public void a(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        PrefUtil.putInt("update_cache_time", 2, json.optInt("cacheTime"));
                        PrefUtil.putLong("update_last_time", 2, System.currentTimeMillis());
                        JSONObject content = json.getJSONArray("contents").getJSONObject(0);
                        // The optInt and optString calls do not throw, so once contents is read
                        // all four values are stored, with 0 or empty defaults for missing fields.
                        int versionCode = content.optInt("updateVersionCode");
                        String versionName = content.optString("updateVersionName");
                        String updateLog = content.optString("updateLog");
                        String downloadLink = content.optString("updateLink");
                        PrefUtil.putInt("version_code", 2, versionCode);
                        PrefUtil.putString("version_name", 2, versionName);
                        PrefUtil.putString("update_log", 2, updateLog);
                        PrefUtil.putString("download_link", 2, downloadLink);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onSuccess() {
        scanJunkInBackground();
        fetchCardAd();
        fetchQqAd();
        fetchUpdateInfo();
        incrementLaunchCount();
    }

    @Override
    public void onFailure() {
    }
}
