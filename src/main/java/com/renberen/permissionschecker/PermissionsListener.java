package com.renberen.permissionschecker;

/**
 * 权限申请结果回调
 */
public interface PermissionsListener {

    /**
     * 允许权限后回调
     */
    void onPermissionGranted();

    /**
     * 拒绝权限后回调
     */
    void onPermissionDenied();
}
