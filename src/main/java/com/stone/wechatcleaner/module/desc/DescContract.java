/*
 * Splits the detail screen into a Presenter that receives user actions and a View that the
 * presenter drives. Presenter extends Callback, and DescActivity calls its onSuccess once the
 * section and item list are set. Presenter methods receive the list and section as arguments from
 * DescActivity. View methods cover list refreshes, checkbox and button state, opening files or the
 * gallery, audio playback and export progress.
 */
package com.stone.wechatcleaner.module.desc;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatcleaner.base.Callback;
import com.stone.wechatcleaner.data.item.ChildItem;
import com.stone.wechatcleaner.data.item.FileItem;

import java.util.List;

interface DescContract {

    interface Presenter extends Callback {
        void onHeaderCheck(int status, FileItem section, List<MultiItemEntity> items);

        void onItemClick(List<MultiItemEntity> items, int pageIndex, int position);

        void onItemCheck(boolean flag, int position, List<MultiItemEntity> items, FileItem section);

        void onSectionCheck(int position, int status, List<MultiItemEntity> items, FileItem section);

        /**
         * DescActivity calls this from the progress dialog's Cancel button, just before it closes
         * the dialog.
         */
        void cancelExport();

        void exportSelected(List<MultiItemEntity> items, int pageIndex);
    }

    interface View {
        void updateHeaderCheck();

        void notifyDataChanged();

        void bindButtons();

        void updateConfirmText();

        void openGallery(List<String> paths, int position);

        void openFile(String filePath);

        void playAudio(ChildItem item, int position);

        void initViews();

        void showExportFailDialog();

        /**
         * Must come before incrementProgress, which does nothing until this has created the
         * dialog.
         */
        void showExportProgress(List<ChildItem> items);

        void incrementProgress();

        void onExportSuccess();

        void refreshItem(int position);

        void updateExportButton();
    }
}
