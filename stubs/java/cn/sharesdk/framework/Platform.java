// Stand-in for ShareSDK's Platform: share() saves the image to the app's cache and hands it to the
// chat app by an ACTION_SEND intent (through the app's FileProvider), then tells the listener.
package cn.sharesdk.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_SHARE = 9;
    static final String CHAT_APP = "com.tencent.mm";

    private PlatformActionListener listener;

    public static class ShareParams {
        int shareType;
        Bitmap imageData;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub, onComplete fires as soon as the send intent is started, with an empty map,
     * onCancel is never called and shareType is ignored; ShareSDK reports the outcome only when
     * the share itself ends.
     */
    public void share(ShareParams params) {
        try {
            File file = new File(ShareSDK.context.getCacheDir(), getName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                params.imageData.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Uri uri = FileProvider.getUriForFile(ShareSDK.context, ShareSDK.context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setPackage(CHAT_APP)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .putExtra("platform", getName())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            ShareSDK.context.startActivity(intent);
            if (listener != null) {
                listener.onComplete(this, ACTION_SHARE, new HashMap<>());
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
        }
    }
}
