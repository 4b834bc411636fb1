/*
 * Shows WhatsApp status files in a list that is filled by a background load task, with
 * pull-to-refresh and an empty-state view. Loading starts in onStart and is cancelled in onStop.
 * Every load goes through startLoadFiles, which cancels any earlier task before it starts a new
 * one. The task reports back through onCompleted, which fills the adapter and picks which view to
 * show. Tapping an item opens it through the file provider. The download button copies the file on
 * a worker thread and reports the result in a Snackbar on the UI thread.
 */
package com.renberen.aiostatussaver.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.renberen.aiostatussaver.R;
import com.renberen.aiostatussaver.provider.WtfFileProvider;
import com.renberen.aiostatussaver.utils.SafAccessUtils;
import com.renberen.aiostatussaver.utils.Utils;
import com.renberen.aiostatussaver.utils.WhatsAppStatusLoadTask;
import com.renberen.aiostatussaver.widget.WhatsAppStatusAdapter;
import com.renberen.firebase.FirebaseHelper;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WhatsAppActivity extends BaseActivity implements WhatsAppStatusAdapter.OnItemClickListener, WhatsAppStatusLoadTask.Callback {

    private View mParent;
    private WhatsAppStatusAdapter mWhatsAppStatusAdapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    /**
     * Holds the running load task, or null when none is running; onCompleted and stopLoadFiles
     * both clear it.
     */
    private AsyncTask mWhatsAppStatusLoadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp);
        mParent = findViewById(R.id.coordinator_layout);
        // Tries the regular package first, then the business package, then the store listing, and
        // shows a toast only if all three fail.
        findViewById(R.id.tv_whatsapp).setOnClickListener(v -> {
            if (!Utils.openApp(this, "com.whatsapp")) {
                if (!Utils.openApp(this, "com.whatsapp.w4b")) {
                    if (!FirebaseHelper.showAppFromMarket(this, "com.whatsapp")) {
                        Toast.makeText(this, R.string.application_not_installed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mSwipeRefresh = findViewById(R.id.swiperefresh);
        mRecyclerView = findViewById(R.id.recycler_view);
        mEmptyView = findViewById(R.id.tv_empty);
        mSwipeRefresh.setColorSchemeResources(R.color.colorSecondary, R.color.colorPrimary);
        // A pull-to-refresh takes the same path as onStart, so it also cancels any load already in
        // progress.
        mSwipeRefresh.setOnRefreshListener(this::startLoadFiles);
        mWhatsAppStatusAdapter = new WhatsAppStatusAdapter(this);
        mWhatsAppStatusAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mWhatsAppStatusAdapter);
        mRecyclerView.setHasFixedSize(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so files that changed while the activity was hidden show up.
        startLoadFiles();
    }

    @Override
    protected void onStop() {
        // Cancels the load before the activity stops, so the task does not keep working while the
        // screen is not visible.
        stopLoadFiles();
        super.onStop();
    }

    private void startLoadFiles() {
        stopLoadFiles();
        // Both views stay hidden behind the refresh spinner until onCompleted decides which one to
        // show.
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mSwipeRefresh.setRefreshing(true);
        mWhatsAppStatusLoadTask = new WhatsAppStatusLoadTask(this).execute();
    }

    @Override
    public void onCompleted(List<String> files) {
        // Drops the reference first, so a later stopLoadFiles does not try to cancel a task that
        // has already finished.
        mWhatsAppStatusLoadTask = null;
        mWhatsAppStatusAdapter.setItems(files);
        mSwipeRefresh.setRefreshing(false);
        // Checked after setItems: an empty file list shows the empty view, and one or more files
        // show the list.
        if (mWhatsAppStatusAdapter.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void stopLoadFiles() {
        if (mWhatsAppStatusLoadTask != null) {
            // Calls cancel only if the task is not already cancelled, but drops the reference in
            // both cases.
            if (!mWhatsAppStatusLoadTask.isCancelled()) {
                mWhatsAppStatusLoadTask.cancel(true);
            }
            mWhatsAppStatusLoadTask = null;
        }
    }

    @Override
    public void onItemClick(String path) {
        WtfFileProvider.viewFile(this, path);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_open_gallery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_open_gallery) {
            GalleryActivity.start(this, "com.whatsapp");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDownloadClick(String srcPath) {
        // The dialog cannot be cancelled, which blocks input until the worker thread dismisses it.
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setView(R.layout.dialog_loading)
                .setMessage(R.string.download_starting)
                .setCancelable(false)
                .show();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Builds the target from the download folder, a slash and a generated name that keeps
            // the source extension taken from the last dot. For example, "/s/abc.mp4" passes
            // ".mp4".
            boolean downloaded = SafAccessUtils.copy(this, srcPath, Utils.getDownloadFolder(this, "com.whatsapp") + "/" + Utils.generateDownloadFile(this, "com.whatsapp", srcPath.substring(srcPath.lastIndexOf("."))));
            runOnUiThread(() -> {
                // Once the activity is finishing, the callback skips the dialog and the Snackbar,
                // because both need a live window.
                if (isFinishing()) return;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (downloaded) {
                    // The Open action first runs the interstitial ad, and only its result callback
                    // opens the gallery.
                    Snackbar.make(mParent, R.string.download_completed, Snackbar.LENGTH_LONG)
                            .setAction(R.string.open, v -> showInterstitialAds(result -> GalleryActivity.start(this, "com.whatsapp"))).show();
                } else {
                    Snackbar.make(mParent, R.string.error, Snackbar.LENGTH_SHORT).show();
                }
            });
        });
        // The thread ends once the copy above has run.
        executor.shutdown();
    }
}
