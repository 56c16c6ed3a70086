// Stand-in for PermissionsDispatcher's @NeedsPermission annotation (com.github.permissions-dispatcher).
package permissions.dispatcher;

public @interface NeedsPermission {
    String[] value();
}
