/*
 * Runs the fragment's needPermission only once the camera permission is held:
 * needPermissionWithPermissionCheck calls it at once if the permission is already granted, or asks
 * the system. The fragment must forward the system's answer to onRequestPermissionsResult, which
 * either grants the call or reports the denial.
 */
package com.melmelio.team.app.it.fragment;

import permissions.dispatcher.PermissionUtils;

final class HomePageFragmentPermissionsDispatcher {

    /**
     * Request code sent with the camera request; onRequestPermissionsResult ignores any other
     * code.
     */
    private static final int REQUEST_NEEDPERMISSION = 0;

    private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.CAMERA"};

    private HomePageFragmentPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(HomePageFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else {
            target.requestPermissions(PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }
    }

    static void onRequestPermissionsResult(HomePageFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else {
                    // After a denial, a false rationale flag is taken to mean the user chose never
                    // to be asked again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                        target.onNeverAskAgain();
                    } else {
                        target.onPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
