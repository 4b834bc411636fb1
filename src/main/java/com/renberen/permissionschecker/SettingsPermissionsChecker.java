/*
 * Handles SYSTEM_ALERT_WINDOW and WRITE_SETTINGS, which are granted on system settings pages
 * rather than through a runtime permission dialog. requestPermissions merges the requested names
 * into a stored list and checks the overlay permission first, then write-settings. When one of
 * them is missing on API 23 or later, it opens the matching page and returns. The host must
 * forward that page's result to onActivityResult, which denies the request or re-enters
 * requestPermissions with the stored list. Each satisfied step removes its permission; a list that
 * ends empty reports granted, and any leftovers are cleared and reported denied.
 */
package com.renberen.permissionschecker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.fragment.app.Fragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理需要跳转系统设置页面开启的特殊权限：
 * <p>
 * 1.系统警告窗口权限：android.Manifest.permission#SYSTEM_ALERT_WINDOW
 * 2.修改系统底层设置权限：android.Manifest.permission#WRITE_SETTINGS
 * <p>
 * 从设置页面返回后需要调用 onActivityResult 继续判断。
 */
public class SettingsPermissionsChecker {
    private final Activity mActivity;
    /**
     * Used only when mActivity is null. Its attached Activity supplies the context and the package
     * name.
     */
    @Nullable
    private final Fragment mFragment;
    /**
     * 申请权限结果回调
     */
    private PermissionsListener mCallback = new PermissionsListener() {
        // The no-op default keeps mCallback non-null when requestPermissions receives a null
        // listener.
        @Override
        public void onPermissionGranted() {
        }

        @Override
        public void onPermissionDenied() {
        }
    };
    /**
     * 需要授权的权限
     */
    private final List<String> mPermissions = new ArrayList<>();
    /**
     * 跳转系统警告窗口设置页面判断的请求码
     */
    private static final int REQUEST_CODE_MANAGE_OVERLAY_PERMISSION = 3333;
    /**
     * 跳转设置页面判断的请求码
     */
    private static final int REQUEST_CODE_MANAGE_WRITE_SETTINGS = 4444;
    /**
     * 系统警告窗口设置页面是否未找到
     */
    private boolean isSystemAlertWindowActivityNotFound;
    /**
     * 设置页面是否未找到
     */
    private boolean isWriteSettingsActivityNotFound;

    public SettingsPermissionsChecker(Activity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public SettingsPermissionsChecker(Fragment fragment) {
        mFragment = fragment;
        mActivity = null;
    }

    /**
     * onActivityResult passes mPermissions itself here. The merge loop then adds nothing, because
     * every element is already contained.
     */
    private void requestPermissions(PermissionsListener listener, List<String> permissions) {
        requestPermissions(listener, permissions.toArray(new String[0]));
    }

    /**
     * 请求权限
     *
     * @param listener    权限申请结果回调
     * @param permissions 要判断/授权的权限
     */
    public void requestPermissions(PermissionsListener listener, String... permissions) {
        if (listener != null) {
            mCallback = listener;
        }
        //保存请求的权限
        for (String permission : permissions) {
            // Deduplicates against names left over from an unfinished earlier request, so repeated
            // calls do not add duplicates.
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        //系统警告窗口
        if (mPermissions.contains(android.Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            //检测权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity()) && !isSystemAlertWindowActivityNotFound) {
                //去设置页面开启权限
                try {
                    if (mActivity != null) {
                        mActivity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + mActivity.getPackageName())), REQUEST_CODE_MANAGE_OVERLAY_PERMISSION);
                    } else {
                        mFragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + mFragment.getActivity().getPackageName())), REQUEST_CODE_MANAGE_OVERLAY_PERMISSION);
                    }
                } catch (ActivityNotFoundException e) {
                    //没有对应的设置页面时标记后继续处理
                    isSystemAlertWindowActivityNotFound = true;
                    // With the flag set, the re-entered check finds the overlay step satisfied and
                    // removes it, so a missing page counts as granted.
                    onActivityResult(REQUEST_CODE_MANAGE_OVERLAY_PERMISSION);
                }
                // Returning here makes the steps run one at a time; write-settings is checked only
                // after the overlay result comes back.
                return;
            } else {
                // Reached below API 23, when the permission is already granted, or when its page
                // was missing; in each case the permission counts as satisfied.
                mPermissions.remove(android.Manifest.permission.SYSTEM_ALERT_WINDOW);
            }
        }
        //修改系统设置
        if (mPermissions.contains(android.Manifest.permission.WRITE_SETTINGS)) {
            //检测权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity()) && !isWriteSettingsActivityNotFound) {
                //去设置页面开启权限
                try {
                    if (mActivity != null) {
                        mActivity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + mActivity.getPackageName())), REQUEST_CODE_MANAGE_WRITE_SETTINGS);
                    } else {
                        mFragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + mFragment.getActivity().getPackageName())), REQUEST_CODE_MANAGE_WRITE_SETTINGS);
                    }
                } catch (ActivityNotFoundException e) {
                    //没有对应的设置页面时标记后继续处理
                    isWriteSettingsActivityNotFound = true;
                    onActivityResult(REQUEST_CODE_MANAGE_WRITE_SETTINGS);
                }
                // Processing resumes only through onActivityResult or the fallback in the catch
                // block.
                return;
            } else {
                mPermissions.remove(android.Manifest.permission.WRITE_SETTINGS);
            }
        }
        // Anything left is not one of the two permissions handled here, so it is denied.
        if (mPermissions.isEmpty()) {
            //所有请求的权限全部授权，则回调允许权限方法
            mCallback.onPermissionGranted();
        } else {
            // Cleared so that the next request starts from an empty list.
            mPermissions.clear();
            mCallback.onPermissionDenied();
        }
    }

    /**
     * 从设置页面返回后的处理
     *
     * @param requestCode 请求码
     * @return true 请求码匹配并已处理
     */
    public boolean onActivityResult(int requestCode) {
        // Returns false for other codes so the host can route those results elsewhere.
        if (requestCode == REQUEST_CODE_MANAGE_OVERLAY_PERMISSION
                || requestCode == REQUEST_CODE_MANAGE_WRITE_SETTINGS) {
            // Leaving an opened page without the grant denies the request; otherwise this reruns
            // the whole check with the stored list and the current callback.
            if (requestCode == REQUEST_CODE_MANAGE_OVERLAY_PERMISSION
                    ? !isSystemAlertWindowActivityNotFound && !Settings.canDrawOverlays(getActivity())
                    : !isWriteSettingsActivityNotFound && !Settings.System.canWrite(getActivity())) {
                mPermissions.clear();
                mCallback.onPermissionDenied();
                return true;
            }
            // In this pass, the permission just granted is removed and the next step, if any,
            // opens its page.
            requestPermissions(mCallback, mPermissions);
            return true;
        }
        return false;
    }

    private Activity getActivity() {
        return mActivity == null ? mFragment.getActivity() : mActivity;
    }

    /**
     * Limits annotated strings to these two permission names for lint checks only, because the
     * retention is SOURCE.
     */
    @StringDef({
            android.Manifest.permission.SYSTEM_ALERT_WINDOW,
            android.Manifest.permission.WRITE_SETTINGS,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SettingsPermission {
    }
}
