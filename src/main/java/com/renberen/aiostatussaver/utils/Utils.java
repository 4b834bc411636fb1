/*
 * Static helpers used across the app. They launch another app by package name, build unique file
 * names under a per-app folder in the public Downloads directory, and format millisecond durations
 * as clock strings. They also read a media file's duration and sort paths or URLs into video or
 * image by suffix. isVideo and isImage compare a lowercased path against the two extension tables,
 * so those tables decide what WhatsAppStatusLoadTask and GalleryAdapter treat as media.
 */
package com.renberen.aiostatussaver.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.renberen.aiostatussaver.R;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {
    public static final String PKG_TW = "com.twitter.android";
    public static final String PKG_INSTA = "com.instagram.android";
    public static final String PKG_WA = "com.whatsapp";
    public static final String PKG_FB = "com.facebook.katana";
    /**
     * Entries are lowercase with a leading dot because paths are lowercased and then tested with
     * endsWith. In the URL helpers the first match in array order wins, so the order here matters.
     */
    public static final String[] VIDEO_EXTENSIONS = {".flac", ".mk3d", ".mka", ".mkv", ".mpeg", ".mpg", ".m1v", ".m2v", ".mod", ".mpe", ".ifo", ".vob", ".mp4", ".m4v", ".mp4v", ".3gp", ".3gpp", ".3g2", ".3gp2", ".m2ts", ".m2t", ".mts", ".ts", ".tts", ".mov", ".avi", ".wmv"};
    public static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpe", ".jpeg", ".jfif", ".png", ".gif", ".bmp", ".dib", ".tiff", ".tif"};
    public static final int FORMAT_SHORT = 1;
    /**
     * FORMAT_AUTO equals FORMAT_SHORT, so passing FORMAT_SHORT also gives the automatic behaviour,
     * where hours appear only when non-zero.
     */
    public static final int FORMAT_AUTO = FORMAT_SHORT;
    public static final int FORMAT_LONG = 2;

    /**
     * Returns false without starting anything when the package manager has no launch intent for
     * the package, for example when the app is not installed.
     */
    public static boolean openApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Builds Downloads/<package name>/<folder> as a string only; the folder is created by
     * generateDownloadFile.
     */
    public static String getDownloadFolder(Context context, String folder) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + context.getPackageName() + File.separator + folder;
    }

    public static String generateDownloadFile(Context context, String folder, String extension) {
        String path = getDownloadFolder(context, folder);
        // The folder is created so the caller can write into it; only the bare file name is
        // returned, and the caller joins it with getDownloadFolder.
        new File(path).mkdirs();
        StringBuilder fileName = new StringBuilder("AIODownload-" + System.currentTimeMillis());
        // On a name collision digits are appended cumulatively: with timestamp T the tried names
        // are AIODownload-T, then AIODownload-T0, then AIODownload-T01, then AIODownload-T012.
        int i = 0;
        while (new File(path, fileName + extension).exists()) {
            fileName.append(i++);
        }
        return fileName + extension;
    }

    public static String formatTimeDuration(@NonNull Locale locale, long duration, int format) {
        // Negative durations clamp to zero and format as "00:00".
        if (duration < 0) duration = 0;
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        // Example: 3,725,000 ms gives hours 1, minutes 62 - 60 = 2, and seconds 3725 - 3600 - 120
        // = 5, so FORMAT_AUTO returns "01:02:05". 125,000 ms gives "02:05".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
        if (format == FORMAT_AUTO) {
            return (hours > 0) ?
                    String.format(locale, "%1$02d:%2$02d:%3$02d", hours, minutes, seconds) :
                    String.format(locale, "%1$02d:%2$02d", minutes, seconds);
        } else if (format == FORMAT_LONG) {
            return String.format(locale, "%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
        } else {
            // Any format value other than the two known ones gets minutes:seconds with the hours
            // omitted.
            return String.format(locale, "%1$02d:%2$02d", minutes, seconds);
        }
    }

    public static String formatTimeDuration(long duration, int format) {
        return formatTimeDuration(Locale.getDefault(), duration, format);
    }

    public static String formatTimeDuration(long duration) {
        return formatTimeDuration(duration, FORMAT_AUTO);
    }

    public static int getMediaDuration(Context context, String path) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(path);
            int duration = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Released on the success path here and again in the catch block on failure, so the
            // retriever is freed either way.
            metadataRetriever.release();
            return duration;
        } catch (Exception e) {
            // Fall back to MediaPlayer when the metadata cannot be read
            try {
                metadataRetriever.release();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                // MediaPlayer.create returns null when it cannot prepare the source, hence the
                // null check before reading the duration.
                MediaPlayer mp = MediaPlayer.create(context, Uri.parse("file://" + path));
                if (mp != null) {
                    int duration = mp.getDuration();
                    mp.release();
                    return duration;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Anything that does not match a video extension is reported as an image, including unknown
     * types.
     */
    public static String getType(String path) {
        return isVideo(path) ? "video/*" : "image/*";
    }

    public static boolean isVideo(String path) {
        return endWithExtension(path, VIDEO_EXTENSIONS);
    }

    public static boolean isImage(String path) {
        return endWithExtension(path, IMAGE_EXTENSIONS);
    }

    /**
     * Suffix matches are tried before substring matches, and video before image in each pass. This
     * lets a URL with a trailing query string still match in the contains pass. With no match at
     * all it defaults to ".mp4".
     */
    public static String getExtensionFromUrl(@NonNull String url) {
        url = url.toLowerCase();
        for (String ext : VIDEO_EXTENSIONS) {
            if (url.endsWith(ext)) return ext;
        }
        for (String ext : IMAGE_EXTENSIONS) {
            if (url.endsWith(ext)) return ext;
        }
        for (String ext : VIDEO_EXTENSIONS) {
            if (url.contains(ext)) return ext;
        }
        for (String ext : IMAGE_EXTENSIONS) {
            if (url.contains(ext)) return ext;
        }
        return ".mp4";
    }

    /**
     * Unlike getExtensionFromUrl, the URL is not lowercased here, so matching is case-sensitive;
     * the default is ".jpg".
     */
    public static String getImageExtensionFromUrl(@NonNull String url) {
        for (String ext : IMAGE_EXTENSIONS) {
            if (url.endsWith(ext)) return ext;
        }
        for (String ext : IMAGE_EXTENSIONS) {
            if (url.contains(ext)) return ext;
        }
        return ".jpg";
    }

    /**
     * Case-sensitive like the image variant; the default is ".mp4".
     */
    public static String getVideoExtensionFromUrl(@NonNull String url) {
        for (String ext : VIDEO_EXTENSIONS) {
            if (url.endsWith(ext)) return ext;
        }
        for (String ext : VIDEO_EXTENSIONS) {
            if (url.contains(ext)) return ext;
        }
        return ".mp4";
    }

    private static boolean endWithExtension(@NonNull String path, String[] extension) {
        // Lowercasing first lets "CLIP.MP4" match ".mp4".
        path = path.toLowerCase();
        for (String ext : extension) {
            if (path.endsWith(ext)) return true;
        }
        return false;
    }

    public static Drawable getLoadingThumb(@NonNull Context context) {
        // GalleryAdapter uses this same drawable as both the placeholder and the error image.
        return ContextCompat.getDrawable(context, R.drawable.ic_loading);
    }

}
