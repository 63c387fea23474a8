/*
 * Exercises the launcher screen end to end: the permission dialog and its three outcomes, the
 * scan's turning needle and live size text, and the missing-folder and nothing-found cases. It
 * also covers the result list with collapsible groups and a byte total on the clean button, the
 * rows that open detail screens through sticky EventBus events, and the double back press that
 * leaves. Scans run on real threads, so the tests wait through the base class's until and idle.
 */
package com.stone.wechatcleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.stone.wechatcleaner.R;
import com.stone.wechatcleaner.entity.GridEntity;
import com.stone.wechatcleaner.entity.ListEntity;
import com.stone.wechatcleaner.service.CleanerService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import se.emilsjolander.stickylistheaders.WrapperView;

public class HomeActivityTest extends LegacyTest {

    @Test
    public void permissionDialogCancelGrantAndReturn() throws Exception {
        // The files exist before any start, so a granted scan has something to show.
        chatFiles();
        HomeActivity denied = start(HomeActivity.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancelling the dialog closes the app.
        dialog.findViewById(R.id.permission_dialog_cancel).performClick();
        assertTrue(denied.isFinishing());

        HomeActivity home = start(HomeActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_dialog_grant).performClick();
        // Granting asks the system for storage read access and dismisses the dialog.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        grant();
        // After the grant, the pause and resume round trip is what starts CleanerService and the
        // scan that leads to the result screen.
        controller(home).pause().resume();
        assertEquals(CleanerService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        until(() -> home.mRootRlResult.getVisibility() == View.VISIBLE);

        // With the permission refused, the same resume path finishes the activity instead.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity refused = start(HomeActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_dialog_grant).performClick();
        controller(refused).pause().resume();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void scanShowsProgressThenResult() throws Exception {
        grant();
        chatFiles();
        // The activity is built with create only, so the needle animation can be checked before
        // the scan starts.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity home = c.get();
        Animation needle = home.mSvImageNeedle.getAnimation(); // the turning needle
        // The needle makes one full turn every 10 seconds and repeats forever.
        assertEquals(10000, needle.getDuration());
        assertEquals(Animation.INFINITE, needle.getRepeatCount());
        c.start().resume().visible();
        // The scan runs on real threads; the loop advances the main looper until the running total
        // reaches all 2800 bytes (2800 / 1024 ≈ 2.73KB).
        while (!home.mTvScanning.getText().toString().contains("2.73KB")) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Spanned scanning = (Spanned) home.mTvScanning.getText();
        // Only the number is enlarged: the first AbsoluteSizeSpan covers exactly "2.73".
        AbsoluteSizeSpan figure = scanning.getSpans(0, scanning.length(), AbsoluteSizeSpan.class)[0];
        assertEquals("2.73", scanning.subSequence(scanning.getSpanStart(figure), scanning.getSpanEnd(figure)).toString());
        // Three more seconds of looper time let the scanning layer give way to the results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, home.mRootRlResult.getVisibility());
        assertEquals(View.GONE, home.mRootRlScanning.getVisibility());
        c.destroy();
    }

    @Test
    public void noChatFolderAndNothingFound() throws Exception {
        grant();
        start(HomeActivity.class, null);
        // Without the chat root folder, the scan stops at once with the not-installed toast.
        assertEquals(app.getString(R.string.wechat_uninstalled), ShadowToast.getTextOfLatestToast());

        // An account folder holding one empty file lets the scan run but find 0 bytes.
        file(ACCOUNT + "sns/empty", 0, 0);
        HomeActivity home = start(HomeActivity.class, null);
        until(() -> app.getString(R.string.nothing_to_clean).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, home.mRootRlScanning.getVisibility());
        controller(home).pause().resume(); // back to the app: the scanning screen stays
        assertEquals(View.VISIBLE, home.mRootRlScanning.getVisibility());
    }

    @Test
    public void resultListHeadersRowsAndButton() throws Exception {
        HomeActivity home = scanToResult();
        // The 2800-byte total shows as a number and a suffix; only the two pre-checked caches (100
        // + 200) count toward the button.
        assertEquals("2.73", home.mTvCacheSize.getText().toString());
        assertEquals("KB", home.mTvCacheSizeSuffix.getText().toString());
        assertEquals("Clean 300B", home.mBtnBottomClean.getText().toString());

        List<WrapperView> rows = rows(home.mLvResult);
        // There are two groups, the caches in rows 0–1 and four more categories in rows 2–5; only
        // a row that starts a group carries a header.
        assertEquals(6, rows.size());
        assertTrue(rows.get(0).hasHeader() && rows.get(2).hasHeader() && !rows.get(1).hasHeader());

        // the second header collapses its four rows, a second tap brings them back
        View header = rows.get(2).getHeader();
        header.performClick();
        idle();
        assertEquals(View.GONE, rows.get(3).getItem().getVisibility());
        // The header arrow is deselected while its group is collapsed.
        assertFalse(header.findViewById(R.id.header_arrow).isSelected());
        header.performClick();
        idle();
        assertEquals(View.VISIBLE, rows.get(3).getItem().getVisibility());

        // rows 0 and 1 toggle their checkbox; nothing selected disables the button
        clickRow(home.mLvResult, 0);
        clickRow(home.mLvResult, 1);
        assertFalse(((CheckBox) rows(home.mLvResult).get(0).findViewById(R.id.children_checkbox)).isChecked());
        assertEquals("Clean 0B", home.mBtnBottomClean.getText().toString());
        assertFalse(home.mBtnBottomClean.isClickable());
        // the second header's checkbox selects rows 2-5 with all their files
        rows(home.mLvResult).get(2).getHeader().findViewById(R.id.header_checkbox).performClick();
        idle();
        // Rows 2–5 hold voice 500, video 600, pictures 700 and file 700, which make 2500 bytes and
        // show as 2.44KB.
        assertEquals("Clean 2.44KB", home.mBtnBottomClean.getText().toString());
        assertTrue(home.mBtnBottomClean.isClickable());
    }

    @Test
    public void rowsOpenTheirScreensOrToast() throws Exception {
        HomeActivity home = scanToResult();
        // Row 5 opens the picture grid, which gets its data as a sticky GridEntity titled by the
        // third childern_title entry.
        clickRow(home.mLvResult, 5);
        Intent grid = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(app.getResources().getStringArray(R.array.childern_title)[2],
                EventBus.getDefault().getStickyEvent(GridEntity.class).title);
        // Row 3 opens the voice list with a sticky ListEntity totalling its 500 bytes.
        clickRow(home.mLvResult, 3);
        assertEquals(ShowListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(500, EventBus.getDefault().getStickyEvent(ListEntity.class).sum);

        // Emptying that entity's header list in place leaves row 3 nothing to show on the next
        // tap: no screen starts and the already-clean toast appears.
        EventBus.getDefault().getStickyEvent(ListEntity.class).headerEntityList.clear();
        clickRow(home.mLvResult, 3);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(app.getString(R.string.item_already_clean), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() throws Exception {
        grant();
        HomeActivity home = start(HomeActivity.class, null);
        // The first back press only warns with a toast.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.on_key_back_pressed_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Half a second later, a full back press through dispatchKeyEvent falls inside the
        // three-second window and finishes the screen.
        idle();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
