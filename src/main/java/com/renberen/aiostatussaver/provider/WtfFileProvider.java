package com.renberen.aiostatussaver.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.renberen.aiostatussaver.BuildConfig;
import com.renberen.aiostatussaver.utils.Utils;

import java.io.File;

/**
 * Hands files to other apps as content Uris under BuildConfig.FILES_AUTHORITY, with a read grant.
 */
public class WtfFileProvider extends FileProvider {

    public static void viewFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(getUri(context, path), Utils.getType(path))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(context, intent);
    }

    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(Utils.getType(path))
                .putExtra(Intent.EXTRA_STREAM, getUri(context, path))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(context, Intent.createChooser(intent, null));
    }

    private static Uri getUri(Context context, String path) {
        return getUriForFile(context, BuildConfig.FILES_AUTHORITY, new File(path));
    }

    private static void startActivity(Context context, Intent intent) {
        // A device with no app for the file leaves the tap without effect.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
