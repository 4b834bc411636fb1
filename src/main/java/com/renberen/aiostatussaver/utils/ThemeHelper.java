/*
 * Stores the theme choice (DEFAULT, LIGHT or DARK) as an int through SpManager and maps it to an
 * AppCompat night mode. applyTheme reads the stored value, so setThemePref must run first for a
 * new choice to take effect, and the chooser dialog calls them in that order.
 */
package com.renberen.aiostatussaver.utils;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renberen.aiostatussaver.R;

public class ThemeHelper {

    /**
     * The chooser stores the clicked list index as the preference, so the order of
     * R.array.theme_entries must match these three values.
     */
    public static final int DEFAULT = 0;
    public static final int LIGHT = 1;
    public static final int DARK = 2;
    private static final String THEME = "theme";

    public static void setThemePref(int value) {
        SpManager.putInt(THEME, value);
    }

    public static int getThemePref() {
        return SpManager.getInt(THEME, DEFAULT);
    }

    public static void applyTheme() {
        // A stored value outside 0 to 2 matches no case, and the current night mode is left as it
        // is.
        switch (getThemePref()) {
            case DEFAULT:
                // From Android 10 the app follows the system dark setting; older releases fall
                // back to night mode driven by battery saver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                }
                break;
            case LIGHT:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case DARK:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
    }

    public static void showThemeChooserDialog(@NonNull Context context) {
        int theme = getThemePref();
        new MaterialAlertDialogBuilder(context)
            .setTitle(R.string.theme)
            .setSingleChoiceItems(R.array.theme_entries, theme, (dialog, which) -> {
                dialog.dismiss();
                // Picking the entry that is already selected only closes the dialog, with no save
                // and no night-mode change.
                if (which != theme) {
                    setThemePref(which);
                    applyTheme();
                }
            }).show();
    }
}
