/*
 * Downloads a Facebook video from a link that is typed in, pasted from the clipboard or received
 * as shared text. Pressing download checks the link and calls getFacebookData, which fetches the
 * page on a worker thread, takes the og:video address or falls back to the src value in the link,
 * then queues a DownloadManager request on the main thread. Each queued download id is stored with
 * its URL in mDownloadQueues. The completion receiver, registered in onCreate and removed in
 * onDestroy, reads that map to offer the gallery on success or to queue a retry under a new file
 * name after a file error.
 */
package com.renberen.aiostatussaver.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renberen.aiostatussaver.R;
import com.renberen.aiostatussaver.utils.Utils;
import com.renberen.firebase.FirebaseHelper;

import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FacebookActivity extends BaseActivity {
    private final BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the broadcast carries no id.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(referenceId);
            Cursor cursor = null;
            try {
                cursor = downloadManager.query(query);
                // The query filters on one id, so the cursor holds at most one row.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // A finished download no longer needs its URL kept for a retry.
                            mDownloadQueues.remove(referenceId);

                            Snackbar.make(mParent, R.string.download_completed, Snackbar.LENGTH_LONG)
                                    .setAction(R.string.open, v -> showInterstitialAds(callback -> {
                                        GalleryActivity.start(FacebookActivity.this, "com.facebook.katana");
                                    }))
                                    .show();
                            break;
                        case DownloadManager.STATUS_FAILED:
                            int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                            // Retry with a fresh file name when the target file could not be written
                            if (reason == DownloadManager.ERROR_FILE_ALREADY_EXISTS || reason == DownloadManager.ERROR_FILE_ERROR) {
                                // Empty when this id was never queued by this screen, and then no
                                // retry is made.
                                String url = mDownloadQueues.get(referenceId);
                                if (!TextUtils.isEmpty(url)) {
                                    // The old id is dropped and the new id is stored with the same
                                    // URL, so the retried download is tracked the same way.
                                    mDownloadQueues.remove(referenceId);
                                    String file = Utils.generateDownloadFile(context, "com.facebook.katana", ".mp4");
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                                            .setTitle(file)
                                            .setDestinationUri(Uri.withAppendedPath(Uri.parse("file://" + Utils.getDownloadFolder(context, "com.facebook.katana")), file));
                                    request.allowScanningByMediaScanner();
                                    referenceId = downloadManager.enqueue(request);
                                    mDownloadQueues.put(referenceId, url);
                                }
                            } else {
                                // Any other failure reason drops the entry with no retry and no
                                // message.
                                mDownloadQueues.remove(referenceId);
                            }

                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception here is only logged; the broadcast is otherwise ignored.
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor even when reading a column throws.
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Maps DownloadManager ids to source URLs. It is read and written on the main thread only,
     * from the receiver and from the runOnUiThread block in getFacebookData.
     */
    private final LongSparseArray<String> mDownloadQueues = new LongSparseArray<>();
    /**
     * Anchor view for every Snackbar on this screen.
     */
    private View mParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);

        mParent = findViewById(R.id.coordinator_layout);

        findViewById(R.id.tv_facebook).setOnClickListener(v -> {
            // Tries the main Facebook app, then the lite app, then its store page, and shows a
            // Snackbar only if all three fail.
            if (!Utils.openApp(this, "com.facebook.katana")) {
                if (!Utils.openApp(this, "com.facebook.lite")) {
                    if (!FirebaseHelper.showAppFromMarket(this, "com.facebook.katana")) {
                        Snackbar.make(mParent, R.string.application_not_installed, Snackbar.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });

        EditText etLink = findViewById(R.id.et_link);
        if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            // Fills the field from shared text, so a link shared into this screen is ready to
            // download.
            etLink.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        }

        View btnPaste = findViewById(R.id.btn_paste);
        btnPaste.setOnClickListener(v -> {
            try {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Throws when the clipboard is empty or its first item has no text; the catch
                // below then leaves the field unchanged.
                String pasteData = cm.getPrimaryClip().getItemAt(0).getText().toString();
                String[] split = pasteData.split(" ");
                if (split.length > 0) {
                    String link = split[0];
                    // The field changes only for a web URL containing facebook.com; any other clip
                    // is ignored.
                    if (Patterns.WEB_URL.matcher(link).matches() && link.contains("facebook.com")) {
                        etLink.setText(link);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        TextInputLayout tilLink = findViewById(R.id.til_link);
        View downloadButton = findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(v -> {
            String link = etLink.getText().toString().trim();
            // The same check as for pasted text, applied after trimming spaces.
            if (!TextUtils.isEmpty(link) && Patterns.WEB_URL.matcher(link).matches() && link.contains("facebook.com")) {
                getFacebookData(link);
            } else {
                tilLink.setError(getString(R.string.enter_valid_url));
                // The error text clears itself after 1000 ms.
                tilLink.postDelayed(() -> {
                    tilLink.setError(null);
                }, 1000);
            }
        });

        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mDownloadCompleteReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_open_gallery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_open_gallery) {
            GalleryActivity.start(this, "com.facebook.katana");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a non-cancelable loading dialog, finds the video address off the main thread, then
     * returns to the main thread to dismiss the dialog and either queue the download or report
     * that no media was found.
     */
    private void getFacebookData(String link) {
        final AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setView(R.layout.dialog_loading)
                .setCancelable(false)
                .show();
        // A new single-thread executor for each call; it runs only this one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String dataUrl = null;
            try {
                Document document = Jsoup.connect(link).get();
                // last() returns null when the page has no og:video tag, and the
                // NullPointerException is caught so dataUrl stays null.
                dataUrl = document.select("meta[property=\"og:video\"]").last().attr("content");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fall back to the video source embedded in the link itself
            if (TextUtils.isEmpty(dataUrl) && link.contains("mp4")) {
                try {
                    Uri uri = Uri.parse(link);
                    // getQueryParameter returns the value already decoded.
                    dataUrl = uri.getQueryParameter("src");
                    if (TextUtils.isEmpty(dataUrl)) {
                        dataUrl = link.substring(link.indexOf("src=") + 4, link.indexOf("&source"));
                        dataUrl = URLDecoder.decode(dataUrl, "UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A final copy so the lambda below can capture it.
            final String url = dataUrl;
            runOnUiThread(() -> {
                // When the screen is finishing, the UI is left alone and nothing is queued.
                if (isFinishing()) {
                    return;
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // DownloadManager takes only http and https addresses.
                if (URLUtil.isNetworkUrl(url)) {
                    String downloadFile = Utils.generateDownloadFile(this, "com.facebook.katana", ".mp4");
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                            .setTitle(downloadFile)
                            .setDestinationUri(Uri.withAppendedPath(Uri.parse("file://" + Utils.getDownloadFolder(this, "com.facebook.katana")), downloadFile));
                    // Lets the media scanner index the file once the download completes.
                    request.allowScanningByMediaScanner();

                    DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    long referenceId = dm.enqueue(request);
                    // Kept so the completion receiver can match this id and retry with the same
                    // URL.
                    mDownloadQueues.put(referenceId, url);

                    Snackbar.make(mParent, R.string.download_starting, Snackbar.LENGTH_SHORT)
                            .show();
                } else {
                    // Shown when the lookup gave null, an empty string or an address that is not
                    // http or https.
                    Snackbar.make(mParent, R.string.no_media_or_invalid, Snackbar.LENGTH_SHORT)
                            .show();
                }
            });
        });
        // The thread ends once the lookup above has run.
        executor.shutdown();
    }
}
