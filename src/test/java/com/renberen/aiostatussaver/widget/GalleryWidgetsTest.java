/*
 * Runs GalleryAdapter and CustomProgressDialog under Robolectric with the application context and
 * a resumed activity. The adapter gets a mixed list in which a date string acts as a category
 * header and real cache files act as selectable entries. The test toggles selection by path and
 * checks counts, order and the select-all switch. The dialog test shows a dialog, reads its
 * percent and counter views from the latest dialog Robolectric recorded, and checks that
 * out-of-range progress leaves both the value and the labels unchanged.
 */
package com.renberen.aiostatussaver.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renberen.aiostatussaver.R;
import com.renberen.aiostatussaver.TestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GalleryWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void adapterSelectionCountsFilesOnlyAndTogglesByPath() throws Exception {
        // Real files in the cache directory serve as the file entries; the header needs none.
        String first = TestHelper.writeFile(context.getCacheDir(), "a.jpg", 0).getPath();
        String second = TestHelper.writeFile(context.getCacheDir(), "b.mp4", 0).getPath();
        GalleryAdapter adapter = new GalleryAdapter(context);
        // Position 0 is a header; positions 1 and 2 are files.
        adapter.setItems(Arrays.asList("Jan 1, 2026", first, second));
        assertTrue(adapter.isCategory(0));
        assertFalse(adapter.isEmpty());

        adapter.updateCheckState(first);
        // One of two files selected is not all selected, because the header does not count toward
        // the total.
        assertFalse(adapter.isAllItemsSelected());
        adapter.updateCheckState(second);
        assertTrue(adapter.isAllItemsSelected());
        adapter.updateCheckState(first);
        // Toggling the same path a second time removes it, which leaves only the second file.
        assertEquals(Collections.singletonList(second), adapter.getSelectedItems());
        // A path that is not listed is not selected.
        adapter.updateCheckState(new File(context.getCacheDir(), "other.jpg").getPath());
        assertEquals(1, adapter.getSelectedItems().size());

        // Select all takes the files and leaves the header out; again, it clears the selection.
        adapter.updateSelectAll();
        // Selected items come back in list order.
        assertEquals(Arrays.asList(first, second), adapter.getSelectedItems());
        adapter.updateSelectAll();
        assertTrue(adapter.getSelectedItems().isEmpty());

        // Headers alone count as empty, and as all selected.
        adapter.setItems(Collections.singletonList("Jan 1, 2026"));
        assertTrue(adapter.isEmpty());
        // With no files to pick, the all-selected check passes with nothing chosen.
        assertTrue(adapter.isAllItemsSelected());
    }

    @Test
    public void progressDialogIgnoresProgressOutOfRange() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CustomProgressDialog dialog = new CustomProgressDialog(activity, true);
        dialog.setMax(3);
        dialog.show();
        // The dialog's views are read from the most recently shown dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        TextView percent = shown.findViewById(R.id.tv_percent);
        TextView current = shown.findViewById(R.id.tv_current);

        dialog.setProgress(1);
        // 1 of 3 is 33.3 percent, shown as 33%.
        assertEquals("33%", percent.getText().toString());
        assertEquals("1/3", current.getText().toString());
        // 4 is above the max of 3 and -1 is below zero, so both calls are dropped.
        dialog.setProgress(4);
        dialog.setProgress(-1);
        assertEquals(1, dialog.getProgress());
        assertEquals("33%", percent.getText().toString());
        assertEquals("1/3", current.getText().toString());
    }
}
