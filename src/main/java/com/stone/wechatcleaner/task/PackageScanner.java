/*
 * Fetches the server's recommend document on an RxJava io thread, reads code, msg and each data
 * entry's key into a RecommendEntity, and posts the outcome to the main looper. When fetching or
 * parsing the body fails, the entity stays null and the callback gets false and null. The callback
 * field is read only when the posted Runnable runs, so it has to be set before that moment.
 */
package com.stone.wechatcleaner.task;

import android.os.Handler;
import android.os.Looper;

import com.stone.wechatcleaner.entity.RecommendEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.schedulers.Schedulers;

/** Asks the update server for its recommendations; the callback runs on the main thread. */
public class PackageScanner {

    public interface Callback {
        void onResult(boolean hasRecommend, RecommendEntity entity);
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        Handler main = new Handler(Looper.getMainLooper());
        Schedulers.io().scheduleDirect(() -> {
            RecommendEntity entity = null;
            try {
                JSONObject json = new JSONObject(VersionChecker.get("recommend"));
                entity = new RecommendEntity();
                entity.code = json.getInt("code");
                entity.msg = json.optString("msg");
                entity.data = new java.util.ArrayList<>();
                JSONArray data = json.optJSONArray("data");
                // A missing data array leaves the list empty, so the callback gets a non-null
                // entity with hasRecommend false.
                for (int i = 0; data != null && i < data.length(); i++) {
                    RecommendEntity.DataBean bean = new RecommendEntity.DataBean();
                    bean.key = data.getJSONObject(i).getString("key");
                    entity.data.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The lambda needs an effectively final copy because entity is reassigned inside the
            // try.
            RecommendEntity result = entity;
            // hasRecommend is true only for a parsed entity that holds at least one key.
            main.post(() -> callback.onResult(result != null && !result.data.isEmpty(), result));
        });
    }
}
