/*
 * Routes the storage permission request for SplashScreenActivity: it calls needPermission when
 * both permissions are held, otherwise asks the system with request code 1 and sorts the result
 * into granted, denied or never-ask-again.
 */
package com.melmelio.team.app.it;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashScreenActivityPermissionsDispatcher {
  private static final int REQUEST_NEEDPERMISSION = 1;

  private static final String[] PERMISSION_NEEDPERMISSION = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private SplashScreenActivityPermissionsDispatcher() {
  }

  static void needPermissionWithPermissionCheck(@NonNull SplashScreenActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }
  }

  static void onRequestPermissionsResult(@NonNull SplashScreenActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.needPermission();
      } else {
        // No rationale after a denial means the system will not ask again, so the user goes to
        // onNeverAskAgain instead of onPermissionDenied.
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
