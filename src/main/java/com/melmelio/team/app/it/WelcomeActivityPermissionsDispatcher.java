/*
 * Asks for storage read and write permission on behalf of WelcomeActivity and routes the answer
 * back to its callbacks. If both are already held, needPermission runs at once; otherwise the
 * system prompt is raised with a fixed request code. The activity's onRequestPermissionsResult
 * passes the result here. A grant runs needPermission, and a denial is split into denied or
 * never-ask by whether a rationale may still be shown.
 */
package com.melmelio.team.app.it;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class WelcomeActivityPermissionsDispatcher {

    /**
     * A result carrying any other code is ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_NEEDPERMISSION = 2;

    private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private WelcomeActivityPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(WelcomeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }
    }

    static void onRequestPermissionsResult(WelcomeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else {
                    // After a denial, a false rationale means the system will no longer prompt, so
                    // this counts as never-ask.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
                        target.OnNeverAskAgain();
                    } else {
                        target.OnPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
