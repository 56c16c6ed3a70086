// Stand-in for PermissionsDispatcher's @RuntimePermissions annotation (com.github.permissions-dispatcher).
package permissions.dispatcher;

public @interface RuntimePermissions {
}
