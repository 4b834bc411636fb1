/*
 * Robolectric tests for two gallery background tasks. GalleryLoadTask lists one app's download
 * folder, and DeleteTask deletes a list of paths and reports through a Callback. Each task runs on
 * an executor that runs its work inline or on demand. The main looper is then idled, so results
 * handed back to the main thread reach their callbacks before the asserts. The shared callback
 * adds each progress step to progress as index/count, and each final list of failed paths to
 * finished.
 */
package com.renberen.aiostatussaver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renberen.aiostatussaver.TestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class GalleryTasksTest {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the long factor makes the product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis();
    // Noon today, so that an hour earlier is still the same day.
    private final long noon = java.time.LocalDate.now().atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    private final List<String> progress = new ArrayList<>();
    private final List<List<String>> finished = new ArrayList<>();
    private final DeleteTask.Callback callback = new DeleteTask.Callback() {
        @Override
        public void onProgress(int filesCount, int index) {
            progress.add(index + "/" + filesCount);
        }

        @Override
        public void onFinish(List<String> fails) {
            finished.add(fails);
        }
    };

    /**
     * Files at noon today, an hour earlier and noon two days ago must come back newest first, with
     * a date header before the first file of each day, two headers here. The .txt file and a
     * directory named like an image are left out, and the upper-case .GIF still counts.
     */
    @Test
    public void galleryLoadTaskListsMediaNewestFirstWithADateHeaderPerDay() throws Exception {
        File folder = new File(Utils.getDownloadFolder(context, "com.whatsapp"));
        File older = TestHelper.writeFile(folder, "older.mp4", noon - 2 * DAY);
        File newest = TestHelper.writeFile(folder, "newest.png", noon);
        File sameDay = TestHelper.writeFile(folder, "same-day.GIF", noon - DAY / 24);
        TestHelper.writeFile(folder, "notes.txt", now);
        new File(folder, "folder.jpg").mkdirs();
        // Another app's folder is not listed.
        TestHelper.writeFile(new File(Utils.getDownloadFolder(context, "com.facebook.katana")), "fb.mp4", now);

        List<String> items = new ArrayList<>();
        // Runnable::run runs the background part on this thread at once; only the delivery to the
        // callback waits for the looper.
        new GalleryLoadTask(context, "com.whatsapp", items::addAll).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        // Headers are expected in the default locale's medium date format.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        assertEquals(Arrays.asList(dateFormat.format(new Date(noon)), newest.getPath(), sameDay.getPath(),
                dateFormat.format(new Date(noon - 2 * DAY)), older.getPath()), items);
    }

    /**
     * A package whose download folder was never created here must still give exactly one callback,
     * with an empty list.
     */
    @Test
    public void galleryLoadTaskGivesAnEmptyListForAMissingFolder() {
        List<List<String>> results = new ArrayList<>();
        new GalleryLoadTask(context, "com.twitter.android", results::add).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertTrue(results.get(0).isEmpty());
    }

    /**
     * Three paths with the middle one missing: progress must be reported once per path, and
     * onFinish must receive only the missing path, while both real files are deleted.
     */
    @Test
    public void deleteTaskReportsEachFileAndTheOnesThatFailed() throws Exception {
        File folder = context.getCacheDir();
        File first = TestHelper.writeFile(folder, "a.jpg", now);
        File second = TestHelper.writeFile(folder, "b.jpg", now);
        String missing = new File(folder, "missing.jpg").getPath();
        List<String> selection = new ArrayList<>(Arrays.asList(first.getPath(), missing, second.getPath()));

        new DeleteTask(context, selection, callback).executeOnExecutor(Runnable::run);
        // The caller's list may change while the task runs.
        selection.clear();
        shadowOf(Looper.getMainLooper()).idle();

        // Each entry is index/count, so 0/3 to 2/3 means one report per path, counting from zero.
        assertEquals(Arrays.asList("0/3", "1/3", "2/3"), progress);
        assertEquals(Arrays.asList(Arrays.asList(missing)), finished);
        assertFalse(first.exists());
        assertFalse(second.exists());
    }

    /**
     * The executor only queues the work, so cancel(true) comes before the background part runs.
     * The test expects no progress, one onFinish call with an empty fail list, and the file still
     * in place.
     */
    @Test
    public void aCancelledDeleteTaskStillFinishes() throws Exception {
        File file = TestHelper.writeFile(context.getCacheDir(), "kept.jpg", now);
        List<Runnable> queued = new ArrayList<>();
        Executor later = queued::add;
        DeleteTask task = new DeleteTask(context, Arrays.asList(file.getPath()), callback);
        task.executeOnExecutor(later);
        task.cancel(true);
        queued.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(progress.isEmpty());
        assertEquals(1, finished.size());
        assertTrue(finished.get(0).isEmpty());
        assertTrue(file.exists());
    }
}
