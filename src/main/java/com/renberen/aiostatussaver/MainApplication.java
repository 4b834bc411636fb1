/*
 * Initializes SpManager and FirebaseHelper with the application context, then calls
 * ThemeHelper.applyTheme, once per process start before any activity is created.
 */
package com.renberen.aiostatussaver;

import androidx.multidex.MultiDexApplication;

import com.renberen.aiostatussaver.utils.SpManager;
import com.renberen.aiostatussaver.utils.ThemeHelper;
import com.renberen.firebase.FirebaseHelper;

public class MainApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        SpManager.init(this);
        FirebaseHelper.init(this);
        ThemeHelper.applyTheme();
    }
}
