/*
 * Runs Android runtime permission requests for either an Activity or a Fragment and reports the
 * outcome through a PermissionsListener. requestPermissions calls onPermissionGranted at once when
 * everything is already granted. Otherwise it stores the whole requested set and asks the system
 * only for the missing permissions, using the caller's request code. The host must forward its
 * permission result to onRequestPermissionsResult; if anything is still missing, that method shows
 * a dialog that leads to the app details settings page. The host then forwards the settings page
 * result to onActivityResult, which either grants or asks again, so the cycle repeats until
 * everything is granted or the user cancels the dialog. The callback, request code and stored
 * permission list are shared state across these calls.
 */
package com.renberen.permissionschecker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Android 6.0 以后需要动态请求危险权限
 */
public class RuntimePermissionsChecker {
    /**
     * 打开应用详情请求码
     */
    private static final int REQUEST_CODE_SETTINGS = 1994;
    /**
     * Exactly one of mActivity and mFragment is non-null, chosen by the constructor. A non-null
     * mActivity selects the Activity-based calls everywhere.
     */
    private final Activity mActivity;
    /**
     * Used only when mActivity is null. Its attached Activity serves as the context, so the
     * fragment must be attached whenever a method here runs.
     */
    @Nullable
    private final Fragment mFragment;
    /**
     * 是否可以取消设置，默认不可以
     */
    private boolean isCancelable;
    /**
     * 自定义提示Dialog标题内容
     */
    private String mTitle;
    /**
     * 自定义提示Dialog提示内容
     */
    private String mMessage;
    /**
     * 获取权限请求码
     */
    private int mRequestCode;
    /**
     * 申请权限结果回调
     */
    private PermissionsListener mCallback = new PermissionsListener() {
        // This no-op default keeps mCallback non-null when requestPermissions is given a null
        // listener before any real one.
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


    public RuntimePermissionsChecker(Activity activity) {
        mActivity = activity;
        mFragment = null;
    }

    /**
     * Permission and settings results then arrive at the fragment, so the fragment's own result
     * methods must forward them here.
     */
    @SuppressWarnings("unused")
    public RuntimePermissionsChecker(Fragment fragment) {
        mFragment = fragment;
        mActivity = null;
    }

    /**
     * 设置是否能够取消
     *
     * @param cancelable 是否能够取消
     */
    public void setCancelable(boolean cancelable) {
        // Read only when the denial dialog is built. The dialog itself is never cancelable by back
        // or outside touch, so the negative button added for this flag is the only way to reach
        // onPermissionDenied.
        isCancelable = cancelable;
    }

    /**
     * 设置提示Dialog标题
     *
     * @param title 提示Dialog标题内容
     */
    public void setTitle(String title) {
        // A null title makes the dialog fall back to R.string.warning.
        mTitle = title;
    }

    /**
     * 设置提示Dialog标题
     *
     * @param title 提示Dialog标题内容资源 id
     */
    public void setTitle(@StringRes int title) {
        // The resource is resolved at once, so for a fragment it must already be attached when
        // this is called.
        setTitle(getActivity().getString(title));
    }

    /**
     * 设置提示Dialog内容
     *
     * @param message 提示Dialog内容
     */
    public void setMessage(String message) {
        // A null message makes the dialog fall back to R.string.permissions_deny_message.
        mMessage = message;
    }

    /**
     * 设置提示Dialog内容
     *
     * @param message 提示Dialog内容资源 id
     */
    public void setMessage(@StringRes int message) {
        setMessage(getActivity().getString(message));
    }

    /**
     * 请求权限
     *
     * @param listener    权限申请结果回调
     * @param requestCode 获取权限请求码
     * @param permissions 要判断/授权的权限
     */
    public void requestPermissions(PermissionsListener listener, int requestCode, String... permissions) {
        // A null listener keeps the previous callback, or the no-op default.
        if (listener != null) {
            mCallback = listener;
        }
        // Kept so that onRequestPermissionsResult can match the result and the re-request after
        // settings can reuse the same code.
        mRequestCode = requestCode;

        //请求的权限中有未授权的权限
        List<String> unPermission = new ArrayList<>();
        // Example: asking for CAMERA and RECORD_AUDIO with CAMERA already granted leaves
        // unPermission as [RECORD_AUDIO]. An empty varargs leaves it empty, which reports granted.
        for (String permission : permissions) {
            if (!isGranted(getActivity(), permission)) {
                unPermission.add(permission);
            }
        }
        if (unPermission.isEmpty()) {
            //所有请求的权限全部授权，则回调允许权限方法
            mCallback.onPermissionGranted();
        } else {
            //保存请求的权限
            mPermissions.clear();
            Collections.addAll(mPermissions, permissions);
            // Every requested permission of this call is stored, not just the missing ones, so the
            // result check rechecks the whole set. Only the missing ones are sent to the system.
            if (mActivity != null) {
                //去申请未授权的权限
                ActivityCompat.requestPermissions(
                        mActivity, unPermission.toArray(new String[0]), mRequestCode);
            } else {
                mFragment.requestPermissions(unPermission.toArray(new String[0]), mRequestCode);
            }
        }
    }

    /**
     * 权限请求结果回调处理
     *
     * @param requestCode 获取权限请求码
     * @return true 请求码匹配并已处理
     */
    public boolean onRequestPermissionsResult(int requestCode) {
        // Only the code is compared; the system's grant arrays are not needed because the stored
        // set is rechecked with checkSelfPermission. A mismatch returns false so the host can
        // route the result elsewhere.
        if (requestCode == this.mRequestCode) {
            //请求的权限中有未授权的权限
            List<String> unPermission = new ArrayList<>();
            for (String permission : mPermissions) {
                if (!isGranted(getActivity(), permission)) {
                    unPermission.add(permission);
                }
            }
            if (unPermission.isEmpty()) {
                //所有请求的权限全部授权，则回调允许权限方法
                mCallback.onPermissionGranted();
            } else {
                //提示去设置页面打开权限
                AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity())
                        .setTitle(mTitle == null ? getActivity().getString(R.string.warning) : mTitle)
                        .setMessage(mMessage == null ? getActivity().getString(R.string.permissions_deny_message) : mMessage)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            // If no settings page can be opened, the exception is only printed and
                            // neither callback fires.
                            try {
                                if (mActivity != null) {
                                    // The host must forward this REQUEST_CODE_SETTINGS result to
                                    // onActivityResult to continue the cycle.
                                    mActivity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + mActivity.getPackageName())), REQUEST_CODE_SETTINGS);
                                } else {
                                    mFragment.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + mFragment.getActivity().getPackageName())), REQUEST_CODE_SETTINGS);
                                }
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        })
                        .setCancelable(false)
                        .setOnCancelListener(dialog -> mCallback.onPermissionDenied());
                if (isCancelable) {
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
                }
                builder.show();
            }
            return true;
        }
        return false;
    }

    /**
     * 从应用详情设置页面返回后的处理
     *
     * @param requestCode 请求码
     * @return true 请求码匹配并已处理
     */
    public boolean onActivityResult(int requestCode) {
        // The result code is ignored; returning from settings always leads to a recheck of the
        // stored set.
        if (requestCode == REQUEST_CODE_SETTINGS) {
            //请求的权限中有未授权的权限
            List<String> unPermission = new ArrayList<>();
            for (String permission : mPermissions) {
                if (!isGranted(getActivity(), permission)) {
                    unPermission.add(permission);
                }
            }
            // Anything still missing is requested again with the original code, which leads back
            // to onRequestPermissionsResult and possibly to the dialog again.
            if (unPermission.isEmpty()) {
                //所有请求的权限全部授权，则回调允许权限方法
                mCallback.onPermissionGranted();
            } else {
                //去申请未授权的权限
                if (mActivity != null) {
                    //去申请未授权的权限
                    ActivityCompat.requestPermissions(
                            mActivity, unPermission.toArray(new String[0]), mRequestCode);
                } else {
                    //去申请未授权的权限
                    mFragment.requestPermissions(unPermission.toArray(new String[0]), mRequestCode);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 判断是否已经授权
     *
     * @param context    用于检查权限的上下文
     * @param permission 权限名
     * @return true 权限已经被授予
     */
    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Activity getActivity() {
        // For a fragment-based instance, this returns whatever the fragment's getActivity gives,
        // so it needs an attached fragment.
        return mActivity == null ? mFragment.getActivity() : mActivity;
    }

}
