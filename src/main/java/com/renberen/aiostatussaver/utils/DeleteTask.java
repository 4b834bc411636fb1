package com.renberen.aiostatussaver.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes files in the background, reporting each one before it is deleted. onFinish gets the
 * paths that could not be deleted, also when the task was cancelled part way.
 */
public class DeleteTask extends AsyncTask<Void, Integer, List<String>> {
    private final Context mContext;
    // A copy, since callers hand in a list that they go on changing.
    private final List<String> mFiles;
    private final Callback mCallback;

    public DeleteTask(Context context, List<String> files, Callback callback) {
        mContext = context.getApplicationContext();
        mFiles = new ArrayList<>(files);
        mCallback = callback;
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        List<String> fails = new ArrayList<>();
        for (int i = 0; i < mFiles.size() && !isCancelled(); i++) {
            publishProgress(i);
            if (!SafAccessUtils.deleteFile(mContext, mFiles.get(i))) {
                fails.add(mFiles.get(i));
            }
        }
        return fails;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mCallback.onProgress(mFiles.size(), values[0]);
    }

    @Override
    protected void onPostExecute(List<String> fails) {
        mCallback.onFinish(fails);
    }

    @Override
    protected void onCancelled(List<String> fails) {
        // fails is null when the task was cancelled before it started.
        mCallback.onFinish(fails == null ? new ArrayList<>() : fails);
    }

    public interface Callback {
        /**
         * progress is the 0-based index of the file about to be deleted.
         */
        void onProgress(int filesCount, int progress);

        void onFinish(List<String> fails);
    }
}
