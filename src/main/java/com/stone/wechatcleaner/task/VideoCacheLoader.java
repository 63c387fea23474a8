/*
 * Scans each account's video folder for .mp4 files through CacheLoader.grid(4, 6, ...), then walks
 * every group of the result and sets each item's attachmentPath to the same-named .jpg when that
 * file exists, or to null.
 */
package com.stone.wechatcleaner.task;

import com.stone.wechatcleaner.entity.GridEntity;
import com.stone.wechatcleaner.entity.MediaEntity;

import java.io.File;
import java.util.List;

/** Videos: the .mp4 files in every account's video folder; a .jpg of the same name is the thumbnail. */
public class VideoCacheLoader {

    public static GridEntity load(ProgressListener listener) {
        GridEntity entity = CacheLoader.grid(4, 6, CacheLoader.accountFiles("video", f -> f.getName().endsWith(".mp4"), listener));
        for (List<MediaEntity> group : entity.sortedTreeMap.values()) {
            for (MediaEntity media : group) {
                // Drops the four characters of ".mp4": "a/123.mp4" becomes "a/123.jpg".
                File thumb = new File(media.path.substring(0, media.path.length() - 4) + ".jpg");
                // CleanTasks deletes a non-null attachmentPath along with the video.
                media.attachmentPath = thumb.exists() ? thumb.getAbsolutePath() : null;
            }
        }
        return entity;
    }
}
