/*
 * Shows the saved media of one app package as a pull-to-refresh grid and keeps it in sync with
 * downloads and deletions. Each refresh goes through startLoadFiles, which starts a
 * GalleryLoadTask whose onCompleted fills the adapter. A reload is triggered by swipe, by a single
 * or batch delete, and by a DownloadManager broadcast for a file in this package's folder. A long
 * press starts an ActionMode, and while mActionMode is non-null taps toggle selection instead of
 * opening files. onAttach must run before the views are built, and startLoadFiles needs the views
 * that onViewCreated looks up.
 */
package com.renberen.aiostatussaver.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renberen.aiostatussaver.R;
import com.renberen.aiostatussaver.activity.GalleryActivity;
import com.renberen.aiostatussaver.provider.WtfFileProvider;
import com.renberen.aiostatussaver.utils.DeleteTask;
import com.renberen.aiostatussaver.utils.GalleryLoadTask;
import com.renberen.aiostatussaver.utils.SafAccessUtils;
import com.renberen.aiostatussaver.utils.Utils;
import com.renberen.aiostatussaver.widget.CustomProgressDialog;
import com.renberen.aiostatussaver.widget.GalleryAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Acts as its own adapter click listener, load callback and ActionMode callback, so every user
 * action and async result comes back into this one object.
 */
public class GalleryFragment extends Fragment implements GalleryAdapter.OnItemClickListener,
        GalleryAdapter.OnItemLongClickListener, GalleryLoadTask.Callback, ActionMode.Callback {

    /**
     * Package-private and set in onAttach; every dialog, task and receiver call uses it as the
     * Context.
     */
    GalleryActivity mGalleryActivity;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    /**
     * Non-null only while a load is pending; cleared in onCompleted and stopLoadFiles so at most
     * one load is tracked.
     */
    private AsyncTask mGalleryLoadTask;
    /**
     * Non-null while a batch delete runs, so the progress dialog's cancel action can reach it.
     */
    AsyncTask mDeleteTask;
    private String mPkgName;
    /**
     * The pager page this fragment occupies; onDownloadDone uses it to bring this page to the
     * front.
     */
    private int mViewPagerPosition;
    private GalleryAdapter mGalleryAdapter;
    /**
     * Null outside selection mode; click handlers check it to choose between opening a file and
     * toggling its selection.
     */
    private ActionMode mActionMode;
    private MenuItem mSelectAllMenuItem;

    /**
     * The package is kept in the arguments Bundle rather than a field, so it survives fragment
     * recreation and is read back in onCreate.
     */
    public static GalleryFragment newInstance(String pkgName) {
        Bundle args = new Bundle();
        args.putString("extra_pkg", pkgName);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mPkgName stays null and mViewPagerPosition keeps its default of 0.
        if (getArguments() != null) {
            mPkgName = getArguments().getString("extra_pkg");
            // Three known package strings map to pages 0, 1 and 2; any other value, including
            // null, maps to page 3.
            if ("com.facebook.katana".equals(mPkgName))
                mViewPagerPosition = 0;
            else if ("com.instagram.android".equals(mPkgName))
                mViewPagerPosition = 1;
            else if ("com.twitter.android".equals(mPkgName))
                mViewPagerPosition = 2;
            else
                mViewPagerPosition = 3;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a GalleryActivity, otherwise this cast throws ClassCastException on
        // attach.
        mGalleryActivity = (GalleryActivity) context;
    }


    /**
     * Reloads the grid, then switches the pager to this fragment's page so the newly downloaded
     * file is in view.
     */
    private void onDownloadDone() {
        startLoadFiles();

        if (mGalleryActivity.getViewPager().getCurrentItem() != mViewPagerPosition)
            mGalleryActivity.getViewPager().setCurrentItem(mViewPagerPosition);
    }

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it only fires while the
     * views touched by startLoadFiles exist.
     */
    private final BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Cursor cursor = null;
            try {
                final DownloadManager downloadManager = (DownloadManager) mGalleryActivity
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                final DownloadManager.Query query = new DownloadManager.Query()
                        .setFilterById(downloadId);
                cursor = downloadManager.query(query);
                // Reloads only when the download finished with STATUS_SUCCESSFUL into this page's
                // folder; failed or pending downloads and other pages' files are ignored.
                if (cursor.moveToFirst()) {
                    final int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    final String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (cursor.getInt(index) == DownloadManager.STATUS_SUCCESSFUL && localUri != null
                            && Uri.parse(localUri).getPath().startsWith(Utils.getDownloadFolder(mGalleryActivity, mPkgName) + File.separator)) {
                        onDownloadDone();
                    }
                }
            } catch (Exception e) {
                onDownloadDone();
            } finally {
                try {
                    if (cursor != null)
                        cursor.close();
                } catch (Exception e) {
                    onDownloadDone();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefresh = view.findViewById(R.id.swiperefresh);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mEmptyView = view.findViewById(R.id.tv_empty);

        mSwipeRefresh.setColorSchemeResources(R.color.colorSecondary, R.color.colorPrimary);
        // A swipe reloads through the same path as every other refresh, which also cancels any
        // load already running.
        mSwipeRefresh.setOnRefreshListener(this::startLoadFiles);

        mGalleryAdapter = new GalleryAdapter(mGalleryActivity);
        mGalleryAdapter.setOnItemClickListener(this);
        mGalleryAdapter.setOnItemLongClickListener(this);

        // Category headers span the whole row
        final GridLayoutManager layoutManager = new GridLayoutManager(mGalleryActivity, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With three columns, a header takes all three, while each media item takes one,
                // so thumbnails sit three per row.
                return mGalleryAdapter.isCategory(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mGalleryAdapter);
        mRecyclerView.setHasFixedSize(true);

        // Runs only after the views above are assigned, because startLoadFiles changes their
        // visibility.
        startLoadFiles();

        final IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Every completed download in the system arrives here; the receiver itself filters by
        // status and folder.
        mGalleryActivity.registerReceiver(mDownloadCompleteReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registration in onViewCreated; the pending load is then cancelled before the
        // views go away.
        mGalleryActivity.unregisterReceiver(mDownloadCompleteReceiver);
        stopLoadFiles();
        super.onDestroyView();
    }

    @Override
    public void onCompleted(List<String> paths) {
        // Cleared first so a later stopLoadFiles does not try to cancel a task that has already
        // finished.
        mGalleryLoadTask = null;

        mGalleryAdapter.setItems(paths);

        mSwipeRefresh.setRefreshing(false);

        // startLoadFiles hid both views while loading; exactly one of them is shown again here,
        // depending on whether the adapter has items.
        if (mGalleryAdapter.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(String path) {
        // Outside selection mode a tap opens the file; inside it, the tap toggles the item's
        // selection.
        if (mActionMode == null) {
            WtfFileProvider.viewFile(mGalleryActivity, path);
        } else {
            updateCheckState(path);
        }
    }

    @Override
    public void onMoreClick(View anchor, String path) {
        if (mActionMode == null) {
            final PopupMenu popupMenu = new PopupMenu(mGalleryActivity, anchor);
            popupMenu.inflate(R.menu.popup_menu);

            // Force the popup to show menu icons via reflection
            try {
                final Field[] fields = popupMenu.getClass().getDeclaredFields();
                for (Field field : fields) {
                    // The helper is found by field name; if no such field exists, the loop ends
                    // and the popup simply shows without icons, and any reflection error is
                    // printed without stopping the popup.
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popupMenu);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        WtfFileProvider.shareFile(mGalleryActivity, path);
                        return true;

                    case R.id.action_detail:
                        final File file = new File(path);
                        String name = file.getName();
                        // Strips only the last extension, e.g. "clip.final.mp4" becomes
                        // "clip.final"; a name without a dot is kept whole.
                        if (name.contains(".")) {
                            name = name.substring(0, name.lastIndexOf("."));
                        }
                        new MaterialAlertDialogBuilder(mGalleryActivity)
                                .setTitle(R.string.detail)
                                .setMessage(getString(R.string.detail_name) + " " + name + "\n\n" +
                                        getString(R.string.detail_path) + " " + file + "\n\n" +
                                        getString(R.string.detail_size) + " " +
                                        Formatter.formatFileSize(mGalleryActivity, file.length()) + "\n\n" +
                                        getString(R.string.detail_date) + " " +
                                        SimpleDateFormat.getInstance().format(file.lastModified()))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                        return true;

                    case R.id.action_delete:
                        new MaterialAlertDialogBuilder(mGalleryActivity)
                                .setTitle(R.string.confirm)
                                .setMessage(R.string.msg_confirm_delete)
                                .setPositiveButton(R.string.yes, (dialog, which) -> {
                                    // The MediaStore row for the path is removed and the grid
                                    // reloaded only after the file itself was deleted; on failure
                                    // nothing changes.
                                    if (SafAccessUtils.deleteFile(mGalleryActivity, path)) {
                                        mGalleryActivity.getContentResolver().delete(
                                                MediaStore.Files.getContentUri("external"),
                                                MediaStore.Files.FileColumns.DATA + " like ?",
                                                new String[]{path});
                                        startLoadFiles();
                                    }
                                })
                                .setNegativeButton(R.string.no, null)
                                .show();
                        return true;
                }
                // Items not handled above return false so the menu can pass the click on.
                return false;
            });

            popupMenu.show();
        } else {
            updateCheckState(path);
        }
    }

    @Override
    public boolean onItemLongClick(String path) {
        // Only the first long press starts the mode; later long presses just toggle another item.
        if (mActionMode == null) {
            mActionMode = mGalleryActivity.startSupportActionMode(this);
        }
        updateCheckState(path);
        return true;
    }

    /**
     * The adapter toggles the item first, so updateActionMode reads the new selection count.
     */
    private void updateCheckState(String path) {
        mGalleryAdapter.updateCheckState(path);
        updateActionMode();
    }

    private void updateActionMode() {
        if (mActionMode == null) return;
        // The title is just the number of selected items, e.g. three selected shows "3".
        mActionMode.setTitle(String.valueOf(mGalleryAdapter.getSelectedItems().size()));
        if (mSelectAllMenuItem != null) {
            // The label flips to deselect all once every item is selected, and back to select all
            // otherwise.
            mSelectAllMenuItem.setTitle(mGalleryAdapter.isAllItemsSelected() ? R.string.deselect_all
                    : R.string.select_all);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The adapter is switched into selection mode before the menu is built, so the initial
        // select-all label reflects its state.
        mGalleryAdapter.setActionMode(true);
        final MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.action_mode, menu);
        mSelectAllMenuItem = menu.findItem(R.id.action_select_all);
        mSelectAllMenuItem.setTitle(mGalleryAdapter.isAllItemsSelected() ? R.string.deselect_all
                : R.string.select_all);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu needs no update after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // The adapter toggles between all and none; the title and label are refreshed
                // right after.
                mGalleryAdapter.updateSelectAll();
                updateActionMode();
                return true;

            case R.id.action_delete:
                // With nothing selected the delete action does nothing but is still reported as
                // handled.
                if (!mGalleryAdapter.getSelectedItems().isEmpty()) {
                    new MaterialAlertDialogBuilder(mGalleryActivity)
                            .setTitle(R.string.confirm)
                            .setMessage(R.string.msg_confirm_delete)
                            .setPositiveButton(R.string.yes, (dialog, which) -> {
                                final CustomProgressDialog progressDialog = new CustomProgressDialog(
                                        mGalleryActivity, true);
                                progressDialog.setTitle(R.string.deleting);
                                // Cancelling the dialog cancels the running delete and clears the
                                // field so it is not cancelled twice.
                                progressDialog.setOnCancelListener(() -> {
                                    if (mDeleteTask != null) {
                                        mDeleteTask.cancel(true);
                                        mDeleteTask = null;
                                    }
                                    return false;
                                });
                                // The bar counts files, so with five selected its maximum is 5.
                                progressDialog.setMax(mGalleryAdapter.getSelectedItems().size());
                                progressDialog.show();

                                mDeleteTask = new DeleteTask(mGalleryActivity,
                                        mGalleryAdapter.getSelectedItems(),
                                        new DeleteTask.Callback() {
                                            @Override
                                            public void onProgress(int filesCount, int progress) {
                                                if (progressDialog.isShowing()) {
                                                    // With five files the callback for progress 4
                                                    // disables the cancel button, so the last file
                                                    // cannot be interrupted; updates are skipped once
                                                    // the dialog is closed.
                                                    if (progress == filesCount - 1) {
                                                        progressDialog.setNegativeEnabled(false);
                                                    }
                                                    progressDialog.setProgress(progress);
                                                }
                                            }

                                            @Override
                                            public void onFinish(List<String> fails) {
                                                // Clears the task, reloads the grid and ends
                                                // selection mode, which in turn clears the selection
                                                // in onDestroyActionMode.
                                                mDeleteTask = null;
                                                startLoadFiles();
                                                if (progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                mode.finish();
                                                mGalleryActivity.showInterstitialAds(null);
                                            }
                                        }).execute();
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                }
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Resets both menu references and the adapter's selection state, so the next long press
        // starts from an empty selection.
        mActionMode = null;
        mSelectAllMenuItem = null;
        mGalleryAdapter.setActionMode(false);
        mGalleryAdapter.setSelectAll(false);
    }

    /**
     * Package-private entry point for every reload; it cancels the previous load, hides both
     * views, shows the spinner and keeps the new task so it can be cancelled later.
     */
    void startLoadFiles() {
        stopLoadFiles();
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mSwipeRefresh.setRefreshing(true);
        mGalleryLoadTask = new GalleryLoadTask(mGalleryActivity, mPkgName, this)
                .execute();
    }

    private void stopLoadFiles() {
        if (mGalleryLoadTask != null) {
            // A task that is already cancelled is not cancelled again, but the reference is
            // dropped either way.
            if (!mGalleryLoadTask.isCancelled()) {
                mGalleryLoadTask.cancel(true);
            }
            mGalleryLoadTask = null;
        }
    }

    /**
     * Lets the host end selection mode from outside; does nothing when no mode is active.
     */
    public void stopActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }
}
