/*
 * Checks the static helpers in Utils against fixed inputs: millisecond durations rendered as clock
 * text, file extensions picked out of URLs, and media kind and MIME type read from a path's
 * extension.
 */
package com.renberen.aiostatussaver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

public class UtilsTest {
    @Test
    public void formatTimeDurationHasThreeLayouts() {
        // 125_000 ms is 125 s, or 2 minutes 5 seconds; below an hour the default layout leaves the
        // hours out.
        assertEquals("02:05", Utils.formatTimeDuration(125_000));
        // 3_725_000 ms is 3725 s, or 1 h 2 min 5 s, so the default layout adds hours once the
        // value reaches an hour.
        assertEquals("01:02:05", Utils.formatTimeDuration(3_725_000));
        assertEquals("00:02:05", Utils.formatTimeDuration(Locale.US, 125_000, Utils.FORMAT_LONG));
        // Hours do not wrap at 24: 26 whole hours print as 26.
        assertEquals("26:00:00", Utils.formatTimeDuration(Locale.US, 26 * 3_600_000L, Utils.FORMAT_LONG));
        // Any other format is minutes and seconds, without the hours.
        assertEquals("02:05", Utils.formatTimeDuration(Locale.US, 3_725_000, 0));
        // A negative duration prints as zero.
        assertEquals("00:00", Utils.formatTimeDuration(-5_000));
    }

    @Test
    public void extensionFromUrlPrefersASuffixThenTheListOrder() {
        // The suffix of the last path segment is taken and lowercased, so ".JPG" wins over the
        // ".mp4" in the directory name.
        assertEquals(".jpg", Utils.getExtensionFromUrl("https://cdn.example/a.mp4/b.JPG"));
        // The query after "?" is not part of the extension.
        assertEquals(".mpeg", Utils.getExtensionFromUrl("https://cdn.example/v.mpeg?x=1"));
        assertEquals(".mp4", Utils.getExtensionFromUrl("https://cdn.example/v.png.mp4?x"));
        // A path with no suffix gets ".mp4".
        assertEquals(".mp4", Utils.getExtensionFromUrl("https://cdn.example/video"));

        assertEquals(".png", Utils.getImageExtensionFromUrl("https://cdn.example/i.png?size=2"));
        // Only getExtensionFromUrl ignores case.
        assertEquals(".jpg", Utils.getImageExtensionFromUrl("https://cdn.example/I.PNG"));
        assertEquals(".mov", Utils.getVideoExtensionFromUrl("https://cdn.example/v.mov"));
        // Upper-case ".MOV" does not match, so the video default ".mp4" comes back.
        assertEquals(".mp4", Utils.getVideoExtensionFromUrl("https://cdn.example/v.MOV"));
    }

    @Test
    public void typeFollowsTheExtensionIgnoringCase() {
        // isVideo and isImage match the extension without regard to case.
        assertTrue(Utils.isVideo("/s/CLIP.MP4"));
        assertTrue(Utils.isImage("/s/photo.Jpeg"));
        assertEquals("video/*", Utils.getType("/s/clip.3gp"));
        assertEquals("image/*", Utils.getType("/s/photo.gif"));
        // Unknown files are neither, and are typed as images.
        assertFalse(Utils.isVideo("/s/notes.txt"));
        assertFalse(Utils.isImage("/s/notes.txt"));
        assertEquals("image/*", Utils.getType("/s/notes.txt"));
    }
}
