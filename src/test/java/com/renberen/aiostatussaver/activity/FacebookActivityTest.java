package com.renberen.aiostatussaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.renberen.aiostatussaver.R;
import com.renberen.aiostatussaver.TestHelper;
import com.renberen.aiostatussaver.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookActivityTest.FailingDownloadManager.class)
public class FacebookActivityTest {
    private static final String VIDEO_PAGE = "<html><head>"
            + "<meta property=\"og:video\" content=\"http://127.0.0.1/first.mp4\">"
            + "<meta property=\"og:video\" content=\"http://127.0.0.1/last.mp4\"></head></html>";

    private HttpServer server;
    private String base;

    /**
     * Robolectric's DownloadManager reports no failure reason; this one reports the one a test sets.
     */
    @Implements(DownloadManager.class)
    public static class FailingDownloadManager extends ShadowDownloadManager {
        static Integer reason;

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            if (reason == null) return super.query(query);
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON});
            cursor.addRow(new Object[]{DownloadManager.STATUS_FAILED, reason});
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestHelper.useDeviceStorageLayout();
        FailingDownloadManager.reason = null;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/video") ? VIDEO_PAGE : "<html></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/facebook.com/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private FacebookActivity start(Intent intent) {
        return Robolectric.buildActivity(FacebookActivity.class, intent).setup().get();
    }

    /**
     * Opens the screen, types the link, taps Download and waits for the answer.
     */
    private FacebookActivity download(String link) throws Exception {
        FacebookActivity activity = start(new Intent());
        ((EditText) activity.findViewById(R.id.et_link)).setText(link);
        activity.findViewById(R.id.btn_download).performClick();
        TestHelper.waitFor(() -> TestHelper.snackbarText(activity) != null);
        return activity;
    }

    private static Uri lastRequestedUri(Context context) {
        ShadowDownloadManager downloads = downloads(context);
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri();
    }

    private static ShadowDownloadManager downloads(Context context) {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static void complete(Context context, long id) {
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsTheVideoOfASharedLinkAndOpensTheGallery() throws Exception {
        String link = base + "video";
        FacebookActivity activity = start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link));
        EditText field = activity.findViewById(R.id.et_link);
        assertEquals(link, field.getText().toString());

        activity.findViewById(R.id.btn_download).performClick();
        String starting = activity.getString(R.string.download_starting);
        TestHelper.waitFor(() -> starting.equals(TestHelper.snackbarText(activity)));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads(activity).getRequest(0));
        assertEquals(Uri.parse("http://127.0.0.1/last.mp4"), request.getUri());
        String name = request.getTitle().toString();
        assertTrue(name.matches("AIODownload-\\d+\\.mp4"));
        assertEquals(Uri.parse("file://" + Utils.getDownloadFolder(activity, "com.facebook.katana") + "/" + name), request.getDestination());

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(activity, 0);
        assertEquals(activity.getString(R.string.download_completed), TestHelper.snackbarText(activity));
        TestHelper.clickSnackbarAction(activity);
        Intent gallery = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("com.facebook.katana", gallery.getStringExtra(GalleryActivity.EXTRA_PKG));
    }

    @Test
    public void aPageWithoutVideoFallsBackToTheSourceInTheLink() throws Exception {
        FacebookActivity activity = download(base + "v.mp4?src=http%3A%2F%2F127.0.0.1%2Fq.mp4");
        assertEquals(Uri.parse("http://127.0.0.1/q.mp4"), lastRequestedUri(activity));

        activity = download(base + "v.mp4/src=http%3A%2F%2F127.0.0.1%2Fp.mp4&source=1");
        assertEquals(Uri.parse("http://127.0.0.1/p.mp4"), lastRequestedUri(activity));

        // Without "&source", without "src=", or without "mp4" in the link, nothing is found.
        for (String link : new String[]{base + "v.mp4/src=http%3A%2F%2F127.0.0.1%2Fp.mp4", base + "v.mp4?s=1&source=1", base + "v?src=http%3A%2F%2F127.0.0.1%2Fq"}) {
            activity = download(link);
            assertEquals(activity.getString(R.string.no_media_or_invalid), TestHelper.snackbarText(activity));
        }
        assertEquals(2, downloads(activity).getRequestCount());
    }

    @Test
    public void aFileErrorIsRetriedUnderAFreshNameAndOtherFailuresAreDropped() throws Exception {
        FacebookActivity activity = download(base + "video");
        ShadowDownloadManager downloads = downloads(activity);

        FailingDownloadManager.reason = DownloadManager.ERROR_FILE_ERROR;
        complete(activity, 0);
        assertEquals(2, downloads.getRequestCount());
        assertEquals(Uri.parse("http://127.0.0.1/last.mp4"), shadowOf(downloads.getRequest(1)).getUri());

        // The retry is tracked under its new id.
        FailingDownloadManager.reason = DownloadManager.ERROR_FILE_ALREADY_EXISTS;
        complete(activity, 0);
        assertEquals(2, downloads.getRequestCount());
        complete(activity, 1);
        assertEquals(3, downloads.getRequestCount());

        // Another failure drops the download, so a later file error for it is ignored.
        FailingDownloadManager.reason = DownloadManager.ERROR_HTTP_DATA_ERROR;
        complete(activity, 2);
        FailingDownloadManager.reason = DownloadManager.ERROR_FILE_ERROR;
        complete(activity, 2);
        complete(activity, 99);
        assertEquals(3, downloads.getRequestCount());
    }

    @Test
    public void pasteTakesOnlyAFacebookLinkFromTheClipboard() {
        FacebookActivity activity = start(new Intent());
        EditText field = activity.findViewById(R.id.et_link);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        activity.findViewById(R.id.btn_paste).performClick();
        assertEquals("", field.getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://example.com/video watch this"));
        activity.findViewById(R.id.btn_paste).performClick();
        assertEquals("", field.getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://m.facebook.com/watch/?v=1 watch this"));
        activity.findViewById(R.id.btn_paste).performClick();
        assertEquals("https://m.facebook.com/watch/?v=1", field.getText().toString());
    }

    @Test
    public void anInvalidLinkShowsAnErrorForASecond() {
        FacebookActivity activity = start(new Intent());
        TextInputLayout til = activity.findViewById(R.id.til_link);
        ((EditText) activity.findViewById(R.id.et_link)).setText("https://example.com/video");
        activity.findViewById(R.id.btn_download).performClick();
        assertEquals(activity.getString(R.string.enter_valid_url), til.getError().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(til.getError());
        assertEquals(0, downloads(activity).getRequestCount());
    }
}
