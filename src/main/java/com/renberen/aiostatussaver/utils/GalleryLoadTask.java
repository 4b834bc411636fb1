package com.renberen.aiostatussaver.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Lists the image and video files downloaded for one app, newest first, with a date header before
 * each day's files. GalleryAdapter shows every entry that is not an existing file as a header.
 */
public class GalleryLoadTask extends AsyncTask<Void, Void, List<String>> {
    private final String mFolder;
    private final Callback mCallback;

    public GalleryLoadTask(Context context, String pkg, Callback callback) {
        mFolder = Utils.getDownloadFolder(context, pkg);
        mCallback = callback;
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        List<String> items = new ArrayList<>();
        File[] files = new File(mFolder).listFiles(file -> file.isFile()
                && (Utils.isVideo(file.getPath()) || Utils.isImage(file.getPath())));
        if (files == null) return items;

        // Newest first
        Arrays.sort(files, (lhs, rhs) -> Long.compare(rhs.lastModified(), lhs.lastModified()));

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        Calendar day = Calendar.getInstance();
        int lastYear = -1, lastDay = -1;
        for (File file : files) {
            if (isCancelled()) return items;
            day.setTimeInMillis(file.lastModified());
            if (day.get(Calendar.YEAR) != lastYear || day.get(Calendar.DAY_OF_YEAR) != lastDay) {
                lastYear = day.get(Calendar.YEAR);
                lastDay = day.get(Calendar.DAY_OF_YEAR);
                items.add(dateFormat.format(day.getTime()));
            }
            items.add(file.getPath());
        }
        return items;
    }

    @Override
    protected void onPostExecute(List<String> items) {
        if (mCallback != null) {
            mCallback.onCompleted(items == null ? Collections.emptyList() : items);
        }
    }

    public interface Callback {
        void onCompleted(List<String> paths);
    }
}
