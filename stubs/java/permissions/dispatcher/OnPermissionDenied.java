// Stand-in for PermissionsDispatcher's @OnPermissionDenied annotation (com.github.permissions-dispatcher).
package permissions.dispatcher;

public @interface OnPermissionDenied {
    String[] value();
}
