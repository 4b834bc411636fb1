/*
 * Scans the regular and Business WhatsApp status folders on external storage in the background. It
 * keeps files whose names end in a known image or video extension and sorts the combined paths
 * newest first by modification time. The list is then handed to the Callback on the main thread.
 * Cancellation is checked between steps and inside each loop. A cancelled run stops early, and
 * AsyncTask then calls onCancelled instead of onPostExecute, so the callback does not receive that
 * partial list.
 */
package com.renberen.aiostatussaver.utils;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WhatsAppStatusLoadTask extends AsyncTask<Void, Void, List<String>> {
    private final Callback mCallback;

    public WhatsAppStatusLoadTask(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        List<String> paths = new ArrayList<>();
        File storage = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses");
        File businessStorage = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp Business" + File.separator + "Media" + File.separator + ".Statuses");

        // listFiles returns null when the folder is missing or unreadable; the null check below
        // treats that the same as an empty folder.
        File[] files = storage.listFiles(pathname -> {
            if (!pathname.isFile()) return false;
            String path = pathname.getPath().toLowerCase();
            return Utils.isVideo(path) || Utils.isImage(path);
        });

        if (isCancelled()) return paths;

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (isCancelled()) return paths;
                paths.add(file.getPath());
            }
        }

        // The Business folder is scanned second, but the sort below mixes both sources by time.
        files = businessStorage.listFiles(pathname -> {
            if (!pathname.isFile()) return false;
            String path = pathname.getPath().toLowerCase();
            return Utils.isVideo(path) || Utils.isImage(path);
        });

        if (isCancelled()) return paths;

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (isCancelled()) return paths;
                paths.add(file.getPath());
            }
        }

        // Newest first
        Collections.sort(paths, (lhs, rhs) -> {
            // Returning 1 when the left entry is older puts larger lastModified values first. A
            // file that no longer exists reports 0 and sorts last.
            long leftTime = new File(lhs).lastModified();
            long rightTime = new File(rhs).lastModified();
            if (leftTime < rightTime) {
                return 1;
            } else if (leftTime > rightTime) {
                return -1;
            }
            return 0;
        });

        return paths;
    }

    @Override
    protected void onPostExecute(List<String> statuses) {
        // The callback is optional; a null result is replaced with an empty list so receivers
        // never get null.
        if (mCallback != null) {
            mCallback.onCompleted(statuses == null ? Collections.emptyList() : statuses);
        }
    }

    public interface Callback {
        void onCompleted(List<String> statuses);
    }
}
