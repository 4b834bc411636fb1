package com.renberen.aiostatussaver.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renberen.aiostatussaver.R;
import com.renberen.aiostatussaver.utils.ThemeHelper;
import com.renberen.aiostatussaver.utils.Utils;
import com.renberen.firebase.moreapps.MoreAppsDialog;
import com.renberen.permissionschecker.RuntimePermissionsChecker;
import com.renberen.permissionschecker.SimplePermissionsListener;

/**
 * The launcher: opens the three screens, asks for storage access and offers the exit dialog on
 * Back.
 */
public class MainActivity extends BaseActivity {
    private static final int REQUEST_CODE_STORAGE = 1;

    private RuntimePermissionsChecker mPermissionsChecker;
    private MoreAppsDialog mMoreAppsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_whatsapp).setOnClickListener(v -> startActivity(new Intent(this, WhatsAppActivity.class)));
        findViewById(R.id.btn_facebook).setOnClickListener(v -> startActivity(new Intent(this, FacebookActivity.class)));
        findViewById(R.id.btn_gallery).setOnClickListener(v -> GalleryActivity.start(this, Utils.PKG_FB));

        // Created now, so that its native ad has time to load before Back is pressed.
        mMoreAppsDialog = new MoreAppsDialog(this);

        mPermissionsChecker = new RuntimePermissionsChecker(this);
        mPermissionsChecker.setCancelable(true);
        mPermissionsChecker.requestPermissions(new SimplePermissionsListener() {
            @Override
            public void onPermissionDenied() {
                finish();
            }
        }, REQUEST_CODE_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionsChecker.onRequestPermissionsResult(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPermissionsChecker.onActivityResult(requestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_theme) {
            ThemeHelper.showThemeChooserDialog(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The dialog's Yes finishes this screen; when it cannot show, Back leaves at once.
        if (!mMoreAppsDialog.show()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mMoreAppsDialog.destroyAds();
        super.onDestroy();
    }
}
