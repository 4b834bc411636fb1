package com.renberen.aiostatussaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renberen.aiostatussaver.R;
import com.renberen.aiostatussaver.TestHelper;
import com.renberen.aiostatussaver.fragment.GalleryFragment;
import com.renberen.aiostatussaver.utils.Utils;
import com.renberen.aiostatussaver.widget.GalleryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final long now = System.currentTimeMillis();
    private File whatsApp;
    private File facebook;

    @Before
    public void setUp() throws Exception {
        TestHelper.useDeviceStorageLayout();
        whatsApp = new File(Utils.getDownloadFolder(RuntimeEnvironment.getApplication(), Utils.PKG_WA));
        facebook = new File(Utils.getDownloadFolder(RuntimeEnvironment.getApplication(), Utils.PKG_FB));
    }

    private static GalleryActivity start(String pkg) {
        return Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra(GalleryActivity.EXTRA_PKG, pkg)).setup().get();
    }

    /**
     * The list of the tab that shows pkg's downloads, once its load has finished.
     */
    private static RecyclerView listOf(GalleryActivity activity, String pkg) throws Exception {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment && pkg.equals(fragment.getArguments().getString("extra_pkg"))) {
                RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
                View empty = fragment.getView().findViewById(R.id.tv_empty);
                TestHelper.waitFor(() -> list.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
                TestHelper.layout(list);
                return list;
            }
        }
        throw new AssertionError("no tab for " + pkg);
    }

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deletesTheSelectedFilesOfOneTab() throws Exception {
        File today = TestHelper.writeFile(whatsApp, "today.jpg", now);
        File older = TestHelper.writeFile(whatsApp, "older.mp4", now - 3 * DAY);
        File other = TestHelper.writeFile(facebook, "fb.mp4", now);
        GalleryActivity activity = start(Utils.PKG_WA);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Facebook", tabs.getTabAt(0).getText());
        assertEquals("WhatsApp", tabs.getTabAt(3).getText());
        assertEquals(3, activity.getViewPager().getCurrentItem());

        RecyclerView list = listOf(activity, Utils.PKG_WA);
        GalleryAdapter adapter = (GalleryAdapter) list.getAdapter();
        assertEquals(4, adapter.getItemCount());
        assertEquals(today.getPath(), adapter.getItem(1));
        assertEquals(older.getPath(), adapter.getItem(3));

        // Long press: selection mode, titled with the count; taps toggle.
        assertTrue(list.getChildAt(1).performLongClick());
        ActionBarContextView bar = activity.findViewById(androidx.appcompat.R.id.action_mode_bar);
        assertEquals("1", bar.getTitle().toString());
        list.getChildAt(3).performClick();
        assertEquals("2", bar.getTitle().toString());
        Menu menu = actionMenu(bar);
        assertEquals(activity.getString(R.string.deselect_all), menu.findItem(R.id.action_select_all).getTitle().toString());
        menu.performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("0", bar.getTitle().toString());
        menu.performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("2", bar.getTitle().toString());

        // Delete asks, then deletes with a progress dialog and ends selection mode.
        menu.performIdentifierAction(R.id.action_delete, 0);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.deleting), ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        TestHelper.waitFor(() -> !today.exists() && !older.exists() && adapter.getItemCount() == 0);
        assertTrue(other.exists());
        assertEquals(View.VISIBLE, ((View) list.getParent().getParent()).findViewById(R.id.tv_empty).getVisibility());
        assertFalse(latestDialog().isShowing());
        assertFalse(bar.isShown());
    }

    private static Menu actionMenu(ActionBarContextView bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) return ((ActionMenuView) bar.getChildAt(i)).getMenu();
        }
        throw new AssertionError("selection mode shows no menu");
    }

    @Test
    public void moreMenuSharesShowsDetailsAndDeletesOneFile() throws Exception {
        File file = TestHelper.writeFile(whatsApp, "clip.v1.mp4", now);
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        GalleryActivity activity = start(Utils.PKG_WA);
        RecyclerView list = listOf(activity, Utils.PKG_WA);

        list.getChildAt(1).findViewById(R.id.iv_more).performClick();
        chooseFromPopup(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        list.getChildAt(1).findViewById(R.id.iv_more).performClick();
        chooseFromPopup(1);
        String detail = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(detail, detail.startsWith(activity.getString(R.string.detail_name) + " clip.v1\n\n"
                + activity.getString(R.string.detail_path) + " " + file.getPath()));
        latestDialog().dismiss();

        list.getChildAt(1).findViewById(R.id.iv_more).performClick();
        chooseFromPopup(2);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(Arrays.asList(MediaStore.Files.getContentUri("external") + " " + file.getPath()), media.deleted);
        TestHelper.waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aCompletedDownloadBringsItsTabForwardAndAPageChangeEndsSelectionAfterARecreate() throws Exception {
        TestHelper.writeFile(facebook, "first.mp4", now);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra(GalleryActivity.EXTRA_PKG, Utils.PKG_FB))
                .setup().recreate().get();
        RecyclerView list = listOf(activity, Utils.PKG_FB);
        assertEquals(2, list.getAdapter().getItemCount());

        assertTrue(list.getChildAt(1).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        View bar = activity.findViewById(androidx.appcompat.R.id.action_mode_bar);
        assertTrue(bar.isShown());
        activity.getViewPager().setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.isShown());

        File second = TestHelper.writeFile(facebook, "second.mp4", now);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/second.mp4")).setDestinationUri(Uri.fromFile(second)));
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestHelper.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(0, activity.getViewPager().getCurrentItem());
    }

    /**
     * The device's media store, which Robolectric lacks: it records what is deleted.
     */
    public static class MediaProvider extends ContentProvider {
        final List<String> deleted = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            deleted.add(uri + " " + selectionArgs[0]);
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void chooseFromPopup(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        shadowOf(items).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView list = findList(group.getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }
}
