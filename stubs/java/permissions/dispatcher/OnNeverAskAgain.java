// Stand-in for PermissionsDispatcher's @OnNeverAskAgain annotation (com.github.permissions-dispatcher).
package permissions.dispatcher;

public @interface OnNeverAskAgain {
    String[] value();
}
