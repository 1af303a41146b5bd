package com.app.cx.mihoutao.permission;

import java.util.HashSet;
import java.util.Set;

/**
 * Hears the answer to a permission request: onGranted once every asked permission is granted,
 * or onDenied for the first one refused.
 */
public abstract class PermissionsResultAction {
    final Set<String> pending = new HashSet<String>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    /** Takes one permission's answer; true once the action has been told. */
    boolean onResult(String permission, Permissions result) {
        if (result == Permissions.DENIED) {
            onDenied(permission);
            return true;
        }
        pending.remove(permission);
        if (pending.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
