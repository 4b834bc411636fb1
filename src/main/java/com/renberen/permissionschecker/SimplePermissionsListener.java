/*
 * Implements both PermissionsListener callbacks as empty methods, so a subclass can override just
 * one.
 */
package com.renberen.permissionschecker;

/**
 * 简单的权限回调实现类
 */
public class SimplePermissionsListener implements PermissionsListener {

    @Override
    public void onPermissionGranted() {
    }

    @Override
    public void onPermissionDenied() {
    }
}
