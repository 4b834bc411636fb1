/*
 * Robolectric tests drive MainActivity through its entry buttons, options menu, back handling and
 * storage-permission flow, and check the results through shadows of the activity, its dialogs and
 * the main looper. Most tests grant both storage permissions through startWithStorage before
 * setup, so no permission prompt gets in the way; the permission test builds the activity without
 * them. Dialogs are read through latestDialog, which drains the main looper first, because dialog
 * work posted there would not have run yet. The theme test checks ThemeHelper's stored preference
 * against AppCompatDelegate's global night mode.
 */
package com.renberen.aiostatussaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.renberen.aiostatussaver.BuildConfig;
import com.renberen.aiostatussaver.R;
import com.renberen.aiostatussaver.TestHelper;
import com.renberen.aiostatussaver.utils.ThemeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The permission test expects MainActivity to request exactly these two when neither is held,
     * and later only the write one when read has been granted.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Grants the permissions before building, so create, start and resume already run with them
     * held; the granted test expects no permission request in that case.
     */
    private static MainActivity startWithStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idles the main looper, then returns the newest dialog only while it is still showing; a
     * dismissed or absent dialog gives null, which tests use to assert that nothing appeared. The
     * cast assumes the newest dialog is an AppCompat AlertDialog.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * Confirms MainActivity resolves as this package's launcher, then clicks each entry in turn.
     * entries and screens are parallel arrays, so index i pairs a button with the activity it must
     * start. Each started screen is then built from the captured intent and must not be finishing.
     */
    @Test
    public void launcherOpensEachScreenFromItsEntries() throws Exception {
        TestHelper.useDeviceStorageLayout();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BuildConfig.APPLICATION_ID);
        // get(0) throws on an empty result, so a manifest with no launcher activity for this
        // package fails here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        MainActivity main = startWithStorage();

        int[] entries = {R.id.btn_whatsapp, R.id.btn_facebook, R.id.btn_gallery};
        Class<?>[] screens = {WhatsAppActivity.class, FacebookActivity.class, GalleryActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // asSubclass is needed because screens holds Class<?>, while buildActivity wants a
            // Class of an Activity subtype.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            TestHelper.waitFor(() -> true);
            assertFalse(screen.isFinishing());
        }
    }

    /**
     * Expects three choices with Default first and the stored choice checked. Clicking DARK must
     * close the dialog, store DARK and set night mode to MODE_NIGHT_YES. ThemeHelper.DEFAULT and
     * DARK are used directly as list positions, so their values must match the order of the
     * dialog's items.
     */
    @Test
    public void themeChooserStoresAndAppliesTheChoice() {
        MainActivity main = startWithStorage();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_theme));
        AlertDialog dialog = latestDialog();
        ListView list = dialog.getListView();
        assertEquals(3, list.getCount());
        assertEquals("Default", list.getItemAtPosition(0));
        assertEquals(ThemeHelper.DEFAULT, list.getCheckedItemPosition());

        shadowOf(list).performItemClick(ThemeHelper.DARK);
        assertFalse(dialog.isShowing());
        assertEquals(ThemeHelper.DARK, ThemeHelper.getThemePref());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // The current choice again rewrites and applies nothing.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_theme));
        ListView again = latestDialog().getListView();
        assertEquals(ThemeHelper.DARK, again.getCheckedItemPosition());
        shadowOf(again).performItemClick(ThemeHelper.DARK);
        // Night mode was forced to NO before the repeat click, so still reading NO shows that the
        // click applied nothing.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // A restart applies the stored choice.
        RuntimeEnvironment.getApplication().onCreate();
        // Running the application's onCreate again, with night mode left at NO, must bring back
        // YES from the stored DARK choice.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    /**
     * Online, back must show an exit dialog instead of finishing. The dialog has a list of apps
     * whose rows open a store page, a No button that only closes it and a Yes button that
     * finishes. Offline, back must finish at once with no dialog.
     */
    @Test
    public void backShowsTheExitDialogOnlineAndLeavesAtOnceOffline() throws Exception {
        MainActivity main = startWithStorage();
        TestHelper.waitFor(() -> true);
        main.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertNotNull(dialog);
        assertFalse(main.isFinishing());
        // The native ad never fills, so the app list shows: six apps at most.
        RecyclerView apps = dialog.findViewById(R.id.recycler_view);
        assertEquals(6, apps.getAdapter().getItemCount());
        // getChildAt(0) relies on this layout pass having created the row views; before layout the
        // RecyclerView has no children.
        TestHelper.layout(apps);
        apps.getChildAt(0).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://details?id="));

        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // A second back press must show the dialog again; Yes then finishes the activity.
        main.onBackPressed();
        latestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(main.isFinishing());

        MainActivity offline = startWithStorage();
        ConnectivityManager cm = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, this second activity is in the offline case.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Resetting makes sure latestDialog cannot return the first activity's dialog, so null can
        // only mean this back press showed none.
        ShadowDialog.reset();
        offline.onBackPressed();
        assertNull(latestDialog());
        assertTrue(offline.isFinishing());
    }

    /**
     * Starts without granting storage, so setup must request both permissions.
     */
    @Test
    public void storagePermissionIsAskedAndARefusalLeadsToSettingsOrClosesTheApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);

        // Refused: the warning, whose OK opens this app's details page.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog warning = latestDialog();
        assertEquals(main.getString(R.string.permissions_deny_message), ((android.widget.TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // OK on the warning must start the app details settings screen, found among the recorded
        // starts below.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction())) {
            // Robolectric records each permission request as an activity started for a result.
            settings = shadow.getNextStartedActivityForResult();
        }
        // The details settings action picks its app from a package: URI, so the data must name
        // this package.
        assertEquals("package:" + main.getPackageName(), settings.intent.getDataString());

        // Back from settings with one of the two granted: only the other is asked for again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Returning from settings with READ now held: the test expects a new request that names
        // only WRITE.
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        request = shadow.getLastRequestedPermission();
        assertEquals(1, request.requestedPermissions.length);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Refused again, then Cancel: the app closes.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Cancel, the negative button, on the second warning must finish the activity; the looper
        // is idled so that any posted work runs before the check.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /**
     * With both permissions granted before setup, there must be no request, no dialog and no
     * finishing.
     */
    @Test
    public void grantedStoragePermissionAsksNothingMore() {
        MainActivity main = startWithStorage();
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertNull(latestDialog());
        assertFalse(main.isFinishing());
    }
}
