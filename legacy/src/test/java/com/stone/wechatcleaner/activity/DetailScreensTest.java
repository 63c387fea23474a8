/*
 * Drives the two detail screens opened from the home result list: the picture grid from row 5 and
 * the voice list from row 3. Each test scans the shared chat files and starts the detail activity
 * with the intent the home screen fired. It then checks how header, cell and title checkboxes
 * change the delete button's byte total. It also checks that cleaning removes only the selected
 * files from storage and from the list, and that tapping an entry fires a view intent through the
 * app's file provider.
 */
package com.stone.wechatcleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.stone.wechatcleaner.R;

import org.junit.Test;

import java.io.File;
import java.util.List;

import se.emilsjolander.stickylistheaders.WrapperView;

public class DetailScreensTest extends LegacyTest {
    /**
     * The account folder that chatFiles fills; deletions are checked against files in it.
     */
    private final File account = new File(Environment.getExternalStorageDirectory(), ACCOUNT);

    @Test
    public void pictureGridSelectsCollapsesCleansAndOpens() throws Exception {
        HomeActivity home = scanToResult();
        clickRow(home.mLvResult, 5);
        ShowGridActivity grid = start(ShowGridActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("Chat pictures", grid.mTvTitle.getText().toString());
        // Nothing is selected on entry, so the button reads 0B and can't be clicked.
        assertEquals("Delete 0B", grid.mButtonClean.getText().toString());
        assertFalse(grid.mButtonClean.isClickable());

        grid.mCheckBoxTitle.performClick();
        // The title checkbox selects both pictures: 300 + 400 = 700B.
        assertEquals("Delete 700B", grid.mButtonClean.getText().toString());
        List<WrapperView> rows = rows(grid.mListView);
        // p1 is from today and p2 from three days earlier, so the grid splits into two day rows.
        assertEquals(2, rows.size());
        rows.get(1).getHeader().findViewById(R.id.header_checkbox).performClick(); // day of p2 off
        // Unticking p2's day leaves only p1 (700 − 400 = 300B), and the title box clears because
        // not everything is selected.
        assertEquals("Delete 300B", grid.mButtonClean.getText().toString());
        assertFalse(grid.mCheckBoxTitle.isChecked());
        cell(grid, 0).findViewById(R.id.cell_checkbox).performClick(); // p1 off
        assertEquals("Delete 0B", grid.mButtonClean.getText().toString());
        cell(grid, 1).findViewById(R.id.cell_checkbox).performClick(); // p2 on
        assertEquals("Delete 400B", grid.mButtonClean.getText().toString());

        // Tapping a header collapses its row's grid, and the second tap restores it before the
        // clean.
        rows(grid.mListView).get(0).getHeader().performClick();
        idle();
        assertEquals(View.GONE, rows(grid.mListView).get(0).getItem().getVisibility());
        rows(grid.mListView).get(0).getHeader().performClick();

        grid.mButtonClean.performClick();
        // Deletion runs off the main thread, so the test polls until the total drops back to 0B.
        // Only p2 was selected, so p1 stays and one day row remains.
        until(() -> grid.mButtonClean.getText().toString().equals("Delete 0B"));
        assertFalse(new File(account, "image2/p2.jpg").exists());
        assertTrue(new File(account, "image2/p1.jpg").exists());
        assertEquals(1, rows(grid.mListView).size());
        assertFalse(grid.mButtonClean.isClickable());

        GridView cells = (GridView) rows(grid.mListView).get(0).getItem();
        // Tapping the remaining cell opens p1 with ACTION_VIEW, a JPEG type and a content URI from
        // the app's file provider.
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        Intent view = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertEquals("com.stone.wechatcleaner.fileprovider", view.getData().getAuthority());

        grid.findViewById(R.id.rl_root_back).performClick();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void voiceListSelectsCleansAndOpens() throws Exception {
        HomeActivity home = scanToResult();
        clickRow(home.mLvResult, 3);
        ShowListActivity list = start(ShowListActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("Voice messages", list.mTvTitle.getText().toString());
        // The one voice file sits in the first row; its header checkbox selects all 500B and also
        // ticks the title box.
        rows(list.mListView).get(0).getHeader().findViewById(R.id.header_checkbox).performClick();
        assertEquals("Delete 500B", list.mButtonClean.getText().toString());
        assertTrue(list.mCheckBoxTitle.isChecked());
        CheckBox item = (CheckBox) rows(list.mListView).get(0).findViewById(R.id.list_checkbox);
        // Unticking the file drops the total to 0B; the second click selects it again for the
        // clean below.
        item.performClick();
        assertEquals("Delete 0B", list.mButtonClean.getText().toString());
        item.performClick();

        // A row tap opens the file rather than toggling it.
        clickRow(list.mListView, 0);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.stone.wechatcleaner.fileprovider", view.getData().getAuthority());

        list.mButtonClean.performClick();
        until(() -> list.mButtonClean.getText().toString().equals("Delete 0B"));
        assertFalse(new File(account, "voice2/x/v.amr").exists());
        // With its only file gone, the list shows no rows.
        assertEquals(0, rows(list.mListView).size());
    }

    /**
     * Returns the first cell of the given row's grid; each day row here holds one picture.
     */
    private static View cell(ShowGridActivity grid, int row) {
        return ((GridView) rows(grid.mListView).get(row).getItem()).getChildAt(0);
    }
}
