/*
 * Supplies the junk locations as an RxJava stream. The list holds a fixed entry for the app's own
 * cache folder, then one entry per line of a bundled asset. Each asset line is passed to
 * Crypto.decrypt together with a key from a native library, then split into a level and a path.
 * observeJunkItems wraps emitJunkItems in a Flowable on the io scheduler, which sizes each entry
 * and emits only the non-empty ones.
 */
package com.evlaria.data.source;

import android.text.TextUtils;

import com.evlaria.AppConstants;
import com.evlaria.application.App;
import com.evlaria.base.util.Crypto;
import com.evlaria.data.JunkItem;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class JunkRepository {
    private static JunkRepository instance;

    static {
        // Runs once when the class is initialised; the native getSecret resolves from this
        // library, so it must be loaded before any call to it.
        System.loadLibrary("security");
    }

    private static native String getSecret();

    /**
     * Created on the first call and returned on every later call.
     */
    public static JunkRepository getInstance() {
        if (instance == null) {
            instance = new JunkRepository();
        }
        return instance;
    }

    void emitJunkItems(FlowableEmitter<JunkItem> emitter) {
        for (JunkItem item : loadJunkItems()) {
            item.computeSize();
            // Entries whose computed size is zero or less are dropped, so entries with nothing to
            // clean never reach the subscriber.
            if (item.size > 0)
                emitter.onNext(item);
        }
        emitter.onComplete();
    }

    public Flowable<JunkItem> observeJunkItems() {
        // BUFFER keeps every emitted item until the subscriber takes it; subscribeOn moves the
        // whole load, decrypt and sizing pass onto an io thread.
        return Flowable.create(this::emitJunkItems, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Builds the junk locations: the app's own cache folder plus the
     * entries decrypted from the bundled asset list.
     * @return items
     */
    private List<JunkItem> loadJunkItems() {
        List<JunkItem> items = new ArrayList<>();

        // own cache folder
        String ownCacheDir = "/Android/data/" + AppConstants.PACKAGE_NAME + "/cache";
        items.add(new JunkItem(ownCacheDir, 0));

        String secret = getSecret();
        try {
            InputStream is = App.getInstance().getAssets().open(AppConstants.JUNK_LIST_ASSET);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            // A line that fails to decrypt or parse throws, which ends the loop and is swallowed
            // below; entries read before it stay in the list.
            while ((line = br.readLine()) != null) {
                String plainLine = Crypto.decrypt(secret, line);
                items.add(parseJunkItem(plainLine));
            }
            br.close();
        } catch (Exception ignored) {
        }
        return items;
    }

    private JunkItem parseJunkItem(String line) {
        String[] tokens = line.split(",");
        int level = 0;
        // A line needs at least one comma; an empty first field gives level 0, so ",/some/dir"
        // yields level 0 and path "/some/dir".
        if (!TextUtils.isEmpty(tokens[0]))
            level = Integer.parseInt(tokens[0]);
        String path = tokens[1];
        return new JunkItem(path, level);
    }
}
