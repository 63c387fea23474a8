/*
 * Creates the home list's header and group rows in the shared TimeGroups list on demand. Each
 * group method creates its row only once: it stores the new FileItem in the matching TimeGroups
 * field, inserts it at index 1, and returns true. If that field is already set it adds nothing and
 * returns false. Section headers are held in this builder's own fields instead: the recommend
 * header goes in at index 0 and the caution header is appended at the end. For example, if items
 * starts empty and a caution group comes first, the order builds up as caution header, caution
 * groups, and later recommend header, junk, cache, caution header, caution groups.
 */
package com.stone.wechatcleaner.module.home;

import android.content.Context;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.base.App;
import com.stone.wechatcleaner.data.item.FileItem;
import com.stone.wechatcleaner.data.item.SectionItem;
import com.stone.wechatcleaner.data.item.TimeGroups;

class HomeItemBuilder {
    private final Context context;
    /**
     * The same singleton the presenter reads, so rows added here are what the presenter counts
     * into and selects.
     */
    private final TimeGroups cleanDataManager;
    /**
     * Null means this header has not been added since the last reset. A non-null value makes the
     * matching add method do nothing.
     */
    private SectionItem cautionSection;
    private SectionItem recommendSection;

    HomeItemBuilder() {
        context = App.getInstance();
        cleanDataManager = TimeGroups.getInstance();
    }

    void reset() {
        // Clears only the builder's header references. It removes nothing from items and leaves
        // the TimeGroups group fields set, so items must be cleared before rebuilding or a second
        // header is added.
        cautionSection = null;
        recommendSection = null;
    }

    /**
     * Every group row goes in at index 1, just under the header at index 0. The newest group is
     * therefore always items.get(1), which accumulateFile, showFirstProgress and trackOutType
     * read. Items must already hold at least one entry, or add(1, ...) throws
     * IndexOutOfBoundsException. addToGroupRow always adds a section first to keep this true.
     */
    boolean addEmojiGroup() {
        boolean isAddedSuccess = false;
        // The presence test uses the TimeGroups field, so a group created once stays single even
        // across builder resets.
        if (cleanDataManager.emojiGroup == null) {
            isAddedSuccess = true;
        }
        if (isAddedSuccess) {
            String name = context.getString(R.string.emoji);
            String label = context.getString(R.string.un_recover_tips);
            // Unlike the other media groups, emoji shows can_recover_tips once some of its size is
            // selected. The adapter picks selectedTip whenever selectedSize is positive.
            String selectedLabel = context.getString(R.string.can_recover_tips);
            cleanDataManager.emojiGroup = new FileItem(name, label, selectedLabel,
                                                     R.mipmap.type_emoji_normal, R.mipmap.type_emoji_chosen, false,
                                                     400, 8);
            cleanDataManager.items.add(1, cleanDataManager.emojiGroup);
        }
        return isAddedSuccess;
    }

    /**
     * Same pattern as addEmojiGroup: the row is built only when saveFileGroup is null, and the
     * return value tells the caller whether a row was inserted.
     */
    boolean addSaveFileGroup() {
        boolean isAddedSuccess = false;
        if (cleanDataManager.saveFileGroup == null) {
            isAddedSuccess = true;
        }
        if (isAddedSuccess) {
            String name = context.getString(R.string.save_file);
            String label = context.getString(R.string.un_recover_tips);
            String selectedLabel = context.getString(R.string.un_recover_tips_selected);
            cleanDataManager.saveFileGroup = new FileItem(name, label, selectedLabel,
                                                       R.mipmap.type_save_file_normal,
                                                       R.mipmap.type_save_file_chosen, false, 401, 7);
            cleanDataManager.items.add(1, cleanDataManager.saveFileGroup);
        }
        return isAddedSuccess;
    }

    boolean addSaveImageGroup() {
        boolean isAddedSuccess = false;
        if (cleanDataManager.saveImageGroup == null) {
            isAddedSuccess = true;
        }
        if (isAddedSuccess) {
            String name = context.getString(R.string.save_image);
            String label = context.getString(R.string.un_recover_tips);
            String selectedLabel = context.getString(R.string.un_recover_tips_selected);
            cleanDataManager.saveImageGroup = new FileItem(name, label, selectedLabel,
                                                       R.mipmap.type_image_normal, R.mipmap.type_image_chosen, false,
                                                       400, 6);
            cleanDataManager.items.add(1, cleanDataManager.saveImageGroup);
        }
        return isAddedSuccess;
    }

    boolean addSaveVideoGroup() {
        boolean isAddedSuccess = false;
        // Only checks saveVideoGroup, so this method is safe to call once per file. Only the first
        // call inserts.
        if (cleanDataManager.saveVideoGroup == null) {
            isAddedSuccess = true;
        }
        if (isAddedSuccess) {
            String name = context.getString(R.string.save_video);
            String label = context.getString(R.string.un_recover_tips);
            String selectedLabel = context.getString(R.string.un_recover_tips_selected);
            cleanDataManager.saveVideoGroup = new FileItem(name, label, selectedLabel,
                                                       R.mipmap.type_save_video_normal,
                                                       R.mipmap.type_save_video_chosen, false, 400, 5);
            cleanDataManager.items.add(1, cleanDataManager.saveVideoGroup);
        }
        return isAddedSuccess;
    }

    boolean addChatVideoGroup() {
        boolean isAddedSuccess = false;
        // Like the other group methods, it needs items to hold at least one entry before the add
        // at index 1.
        if (cleanDataManager.chatVideoGroup == null) {
            isAddedSuccess = true;
        }
        if (isAddedSuccess) {
            String name = context.getString(R.string.chat_video);
            String label = context.getString(R.string.un_recover_tips);
            String selectedLabel = context.getString(R.string.un_recover_tips_selected);
            cleanDataManager.chatVideoGroup = new FileItem(name, label, selectedLabel,
                                                       R.mipmap.type_chat_video_normal,
                                                       R.mipmap.type_chat_video_chosen, false, 400, 4);
            cleanDataManager.items.add(1, cleanDataManager.chatVideoGroup);
        }
        return isAddedSuccess;
    }

    boolean addChatAudioGroup() {
        boolean isAddedSuccess = false;
        // A repeat call returns false, which keeps the presenter from reporting a second inserted
        // row.
        if (cleanDataManager.chatAudioGroup == null) {
            isAddedSuccess = true;
        }
        if (isAddedSuccess) {
            String name = context.getString(R.string.chat_audio);
            String label = context.getString(R.string.un_recover_tips);
            String selectedLabel = context.getString(R.string.un_recover_tips_selected);
            cleanDataManager.chatAudioGroup = new FileItem(name, label, selectedLabel,
                                                        R.mipmap.type_chat_audio_normal,
                                                        R.mipmap.type_chat_audio_chosen, false, 401, 3);
            cleanDataManager.items.add(1, cleanDataManager.chatAudioGroup);
        }
        return isAddedSuccess;
    }

    boolean addChatImageGroup() {
        boolean isAddedSuccess = false;
        // Chat image is the last caution group, so it ends up at the top of the caution block
        // under the caution header.
        if (cleanDataManager.chatImageGroup == null) {
            isAddedSuccess = true;
        }
        if (isAddedSuccess) {
            String name = context.getString(R.string.chat_image);
            String label = context.getString(R.string.un_recover_tips);
            String selectedLabel = context.getString(R.string.un_recover_tips_selected);
            cleanDataManager.chatImageGroup = new FileItem(name, label, selectedLabel,
                                                      R.mipmap.type_image_normal, R.mipmap.type_image_chosen, false,
                                                      400, 2);
            cleanDataManager.items.add(1, cleanDataManager.chatImageGroup);
        }
        return isAddedSuccess;
    }

    /**
     * The cache row shows can_recover_tips whether or not anything is selected.
     */
    boolean addWechatCacheGroup() {
        boolean isAddedSuccess = false;
        if (cleanDataManager.cacheGroup == null) {
            isAddedSuccess = true;
        }
        if (isAddedSuccess) {
            String name = context.getString(R.string.wechat_cache);
            String label = context.getString(R.string.can_recover_tips);
            String selectedLabel = context.getString(R.string.can_recover_tips);
            cleanDataManager.cacheGroup = new FileItem(name, label, selectedLabel,
                                                      R.mipmap.type_cache_normal, R.mipmap.type_cache_chosen, true,
                                                      401, 1);
            // Cache and junk start with checkStatus 2, the value setItemSelected treats as
            // selected. This matches addToGroup, which pre-selects files of groupIndex 7 and 8.
            cleanDataManager.cacheGroup.animType = 1;
            cleanDataManager.cacheGroup.checkStatus = 2;
            cleanDataManager.items.add(1, cleanDataManager.cacheGroup);
        }
        return isAddedSuccess;
    }

    boolean addWechatJunkGroup() {
        boolean isAddedSuccess = false;
        if (cleanDataManager.junkGroup == null) {
            isAddedSuccess = true;
        }
        if (isAddedSuccess) {
            String name = context.getString(R.string.wechat_junk);
            // The junk row uses normal_tips for both states, so its tip never changes with
            // selection.
            String label = context.getString(R.string.normal_tips);
            String selectedLabel = context.getString(R.string.normal_tips);
            cleanDataManager.junkGroup = new FileItem(name, label, selectedLabel,
                                                      R.mipmap.type_junk_normal, R.mipmap.type_junk_chosen, true,
                                                      401, 0);
            cleanDataManager.junkGroup.animType = 1;
            cleanDataManager.junkGroup.checkStatus = 2;
            // Junk is added after cache in scan order, so it sits above cache, directly under the
            // recommend header.
            cleanDataManager.items.add(1, cleanDataManager.junkGroup);
        }
        return isAddedSuccess;
    }

    boolean addRecommendSection() {
        boolean isAddedSuccess = false;
        if (recommendSection == null) {
            isAddedSuccess = true;
        }
        if (isAddedSuccess) {
            recommendSection = new SectionItem();
            recommendSection.title = context.getString(R.string.recommend_clean);
            recommendSection.caution = false;
            // Index 0 puts the recommend header above every row already in the list, including the
            // caution block.
            cleanDataManager.items.add(0, recommendSection);
        }
        return isAddedSuccess;
    }

    boolean addCautionSection() {
        boolean isAddedSuccess = false;
        if (cautionSection == null) {
            isAddedSuccess = true;
        }
        if (isAddedSuccess) {
            cautionSection = new SectionItem();
            cautionSection.title = context.getString(R.string.caution_clean);
            cautionSection.caution = true;
            // Appended at the end, so group rows later inserted at index 1 go above it until the
            // recommend header shifts the list.
            cleanDataManager.items.add(cautionSection);
        }
        return isAddedSuccess;
    }

}
