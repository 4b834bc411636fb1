/*
 * Tests RuntimePermissionsChecker and SettingsPermissionsChecker against a resumed activity,
 * counting listener callbacks in granted and denied. Between steps, grants are changed through
 * Robolectric's application shadow for runtime permissions, its AppOpsManager shadow for write
 * settings and ShadowSettings for overlays. The checker is then handed the request or activity
 * result, and the counts show what it concluded. The runtime checker answers to its request code,
 * and the settings checker to the request code of the settings page it started.
 */
package com.renberen.permissionschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionsCheckerTest {
    /**
     * One-element arrays let the anonymous listener bump a count. JUnit makes a new test instance
     * for each test, so both counts start at 0.
     */
    private final int[] granted = new int[1];
    private final int[] denied = new int[1];
    private final PermissionsListener listener = new PermissionsListener() {
        @Override
        public void onPermissionGranted() {
            granted[0]++;
        }

        @Override
        public void onPermissionDenied() {
            denied[0]++;
        }
    };

    private static Activity startActivity() {
        // setup() takes the activity through create, start and resume, so it can request
        // permissions and show dialogs.
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void runtimeCheckerShowsTheDialogOnAPartialGrantAndGrantsWhenAllAreGiven() {
        Activity activity = startActivity();
        RuntimePermissionsChecker checker = new RuntimePermissionsChecker(activity);
        checker.requestPermissions(listener, 7, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Both permissions go out in one request.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With only CAMERA granted, the result is claimed (true) but is not a grant. A dialog is
        // posted to the main looper instead of the listener being called.
        assertTrue(checker.onRequestPermissionsResult(7));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, granted[0]);

        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The checker also claims activity result code 1994. With both permissions now granted, it
        // calls onPermissionGranted once.
        assertTrue(checker.onActivityResult(1994));
        assertEquals(1, granted[0]);
        // Other request codes are not this checker's.
        assertFalse(checker.onRequestPermissionsResult(8));
    }

    @Test
    public void runtimeCheckerAnswersALaterRequestForItsOwnPermissionsOnly() {
        Activity activity = startActivity();
        RuntimePermissionsChecker checker = new RuntimePermissionsChecker(activity);
        checker.requestPermissions(listener, 7, Manifest.permission.CAMERA);
        checker.onRequestPermissionsResult(7);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();

        // The second request replaces the first: CAMERA is still refused, but only
        // READ_EXTERNAL_STORAGE is checked now.
        checker.requestPermissions(listener, 7, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        checker.onRequestPermissionsResult(7);
        assertEquals(1, granted[0]);
    }

    @Test
    public void settingsCheckerOpensOnePageAtATimeAndGrantsWhenBothAreGiven() {
        Activity activity = startActivity();
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED on the write-settings op leaves that permission ungranted, and overlays are
        // off as well, so both settings pages are needed.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        ShadowSettings.setCanDrawOverlays(false);
        SettingsPermissionsChecker checker = new SettingsPermissionsChecker(activity);
        checker.requestPermissions(listener, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_SETTINGS);
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), page.intent.getDataString());
        // Only one page is open at a time; the second waits until the first returns.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ShadowSettings.setCanDrawOverlays(true);
        // Returning from the overlay page with the grant now given moves on to the write-settings
        // page without calling the listener.
        assertTrue(checker.onActivityResult(page.requestCode));
        page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.intent.getAction());
        assertEquals(0, granted[0]);

        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With both permissions given, the listener is told granted once.
        checker.onActivityResult(page.requestCode);
        assertEquals(1, granted[0]);
    }

    @Test
    public void settingsCheckerDeniesWhenAPageIsLeftWithoutTheGrantOrThePermissionIsNotItsOwn() {
        Activity activity = startActivity();
        ShadowSettings.setCanDrawOverlays(false);
        SettingsPermissionsChecker checker = new SettingsPermissionsChecker(activity);
        checker.requestPermissions(listener, Manifest.permission.SYSTEM_ALERT_WINDOW);
        // Returning without the grant reports denied, and no further page is opened.
        assertTrue(checker.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, denied[0]);

        // CAMERA is not a settings permission, so the request is denied at once.
        checker.requestPermissions(listener, Manifest.permission.CAMERA);
        assertEquals(2, denied[0]);
        assertEquals(0, granted[0]);
    }

    @Test
    public void settingsCheckerCountsAMissingSettingsPageAsGranted() {
        Activity activity = startActivity();
        ShadowSettings.setCanDrawOverlays(false);
        // checkActivities(true) makes Robolectric throw when an activity is started that nothing
        // resolves. The checker treats the missing settings page as granted.
        shadowOf(activity.getApplication()).checkActivities(true);
        new SettingsPermissionsChecker(activity).requestPermissions(listener, Manifest.permission.SYSTEM_ALERT_WINDOW);
        assertEquals(1, granted[0]);
    }
}
