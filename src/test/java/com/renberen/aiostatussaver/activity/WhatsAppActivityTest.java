/*
 * Robolectric tests for the status screen, its background loader, and the copy and naming helpers
 * it uses. setUp points at the two status folders under external storage, and tests write files
 * there with chosen modification times so that the order can be asserted. The screen tests wait
 * for the list or the empty text to become visible, then tap rows, download buttons and the open
 * link. They check the started intents, the snackbar text and the files in the download folder.
 * installLauncher registers launcher activities for packages so that the open-link fallback order
 * can be tested.
 */
package com.renberen.aiostatussaver.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renberen.aiostatussaver.R;
import com.renberen.aiostatussaver.TestHelper;
import com.renberen.aiostatussaver.utils.SafAccessUtils;
import com.renberen.aiostatussaver.utils.Utils;
import com.renberen.aiostatussaver.utils.WhatsAppStatusLoadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppActivityTest {
    /**
     * Read once per test instance, so every timestamp a test derives from it shares one base.
     */
    private final long now = System.currentTimeMillis();
    private File statuses;
    private File businessStatuses;

    @Before
    public void setUp() throws Exception {
        TestHelper.useDeviceStorageLayout();
        // The loader reads both folders; statuses in either must appear in one merged list.
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        businessStatuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp Business/Media/.Statuses");
    }

    /**
     * A video in one folder and a minute-older image in the other give two rows, with the video
     * first. Row 1 is therefore the image.
     */
    @Test
    public void downloadsAStatusAndOpensItInTheGallery() throws Exception {
        File video = TestHelper.writeFile(statuses, "v.mp4", now);
        File image = TestHelper.writeFile(businessStatuses, "i.jpg", now - 60000);
        WhatsAppActivity activity = Robolectric.buildActivity(WhatsAppActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestHelper.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getItemCount());
        TestHelper.layout(list);

        // Tap: the viewer, on the file's content Uri.
        list.getChildAt(1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("content", view.getData().getScheme());
        // The flag must be set so the viewer may read through the content Uri.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Row 0 is the video. Its download must end with the completed snackbar and exactly one
        // file in the download folder for this package, named AIODownload- plus digits with the
        // source extension and holding the same bytes.
        list.getChildAt(0).findViewById(R.id.btn_download).performClick();
        String completed = activity.getString(R.string.download_completed);
        TestHelper.waitFor(() -> completed.equals(TestHelper.snackbarText(activity)));
        File folder = new File(Utils.getDownloadFolder(activity, "com.whatsapp"));
        File[] copies = folder.listFiles();
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().matches("AIODownload-\\d+\\.mp4"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(copies[0].toPath()));

        // Open: the interstitial has no ad, so the gallery opens on the WhatsApp tab.
        TestHelper.clickSnackbarAction(activity);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("com.whatsapp", gallery.getStringExtra(GalleryActivity.EXTRA_PKG));

        // A source that is gone gives the error.
        assertTrue(image.delete());
        list.getChildAt(1).findViewById(R.id.btn_download).performClick();
        String error = activity.getString(R.string.error);
        TestHelper.waitFor(() -> error.equals(TestHelper.snackbarText(activity)));
    }

    /**
     * With no status files written, loading must end with the empty text visible and the list
     * gone.
     */
    @Test
    public void emptyStatusFoldersShowTheEmptyText() throws Exception {
        WhatsAppActivity activity = Robolectric.buildActivity(WhatsAppActivity.class).setup().get();
        View empty = activity.findViewById(R.id.tv_empty);
        TestHelper.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
    }

    /**
     * Three media files across both folders, at now, now - 1000 and now - 3000, must come back
     * newest first whatever their folder or write order. The .txt file, the .nomedia file and a
     * directory named like a video must all be dropped, and the upper-case .JPG must still count
     * as media.
     */
    @Test
    public void statusLoaderMergesBothFoldersKeepsMediaOnlyNewestFirst() throws Exception {
        File old = TestHelper.writeFile(statuses, "old.JPG", now - 3000);
        File newest = TestHelper.writeFile(businessStatuses, "new.mp4", now);
        File middle = TestHelper.writeFile(statuses, "mid.png", now - 1000);
        TestHelper.writeFile(statuses, "note.txt", now);
        TestHelper.writeFile(businessStatuses, ".nomedia", now);
        new File(statuses, "folder.mp4").mkdirs();

        List<String> result = new ArrayList<>();
        // The callback hands over the list in one addAll call, so a non-empty result means loading
        // has finished.
        new WhatsAppStatusLoadTask(result::addAll).execute();
        TestHelper.waitFor(() -> !result.isEmpty());
        assertEquals(Arrays.asList(newest.getPath(), middle.getPath(), old.getPath()), result);
    }

    /**
     * For every millisecond t in the two seconds from start, both AIODownload-t.mp4 and
     * AIODownload-t0.mp4 exist. So if the generator reads t = 1000, the bare name and the name
     * with 0 appended are taken, and the expected name is AIODownload-100001.mp4. The greedy regex
     * group keeps the digits before the final 01, which must be a time inside the filled range.
     */
    @Test
    public void generatedNamesAppendADigitWhileTheNameIsTaken() throws Exception {
        File folder = new File(Utils.getDownloadFolder(RuntimeEnvironment.getApplication(), "com.whatsapp"));
        long start = System.currentTimeMillis();
        for (long t = start; t < start + 2000; t++) {
            TestHelper.writeFile(folder, "AIODownload-" + t + ".mp4", start);
            TestHelper.writeFile(folder, "AIODownload-" + t + "0.mp4", start);
        }
        String name = Utils.generateDownloadFile(RuntimeEnvironment.getApplication(), "com.whatsapp", ".mp4");
        Matcher matcher = Pattern.compile("AIODownload-(\\d+)01\\.mp4").matcher(name);
        assertTrue(name, matcher.matches());
        long millis = Long.parseLong(matcher.group(1));
        assertTrue(millis >= start && millis < start + 2000);
        // The generated name must also be free on disk.
        assertFalse(new File(folder, name).exists());
    }

    /**
     * Copying a source that does not exist must return false and leave no target file.
     */
    @Test
    public void copyReportsAMissingSourceAndLeavesNoFile() {
        File target = new File(Environment.getExternalStorageDirectory(), "copy.mp4");
        assertFalse(SafAccessUtils.copy(RuntimeEnvironment.getApplication(), new File(statuses, "gone.mp4").getPath(), target.getPath()));
        assertFalse(target.exists());
    }

    /**
     * With nothing installed, the link opens the store page. Once the business package has a
     * launcher, that package is opened. Once the main package has one too, it is preferred. No
     * toast may appear on any of these paths.
     */
    @Test
    public void openWhatsAppTriesTheAppThenBusinessThenTheStore() {
        WhatsAppActivity activity = Robolectric.buildActivity(WhatsAppActivity.class).setup().get();
        View open = activity.findViewById(R.id.tv_whatsapp);

        open.performClick();
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), shadowOf(activity).getNextStartedActivity().getData());

        installLauncher("com.whatsapp.w4b");
        open.performClick();
        assertEquals("com.whatsapp.w4b", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        installLauncher("com.whatsapp");
        open.performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * With checkActivities on, starting an intent that nothing resolves throws, so even the store
     * fallback fails and the not-installed toast must show.
     */
    @Test
    public void openWhatsAppToastsWhenNothingCanOpen() {
        WhatsAppActivity activity = Robolectric.buildActivity(WhatsAppActivity.class).setup().get();
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.tv_whatsapp).performClick();
        assertEquals(activity.getString(R.string.application_not_installed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Registers a result for this exact launcher intent, so a package-manager query for pkg's
     * launch intent finds an activity named pkg + .Main.
     */
    static void installLauncher(String pkg) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, info);
    }
}
