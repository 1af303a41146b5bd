/*
 * Works out which of the manifest's requested permissions are still missing, records them in the
 * action's pending list, and either reports success at once or asks the user. On a
 * FragmentActivity, a RequestFragment without a view is added, the request is made through it, and
 * its callback passes each permission's answer to the action before removing itself. On a plain
 * Activity the answer goes to that activity's own callback, so the action only learns of the
 * immediate-grant case.
 */
package com.app.cx.mihoutao.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * Asks at run time for the manifest's permissions that are not granted yet. On a FragmentActivity
 * the answer comes back through a headless fragment and is told to the action; on a plain
 * Activity the request is only made.
 */
public class PermissionsManager {
    private static PermissionsManager instance;

    /**
     * Created on first use and shared from then on; the manager holds no state of its own between
     * calls.
     */
    public static PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        String[] requested = null;
        // If the package lookup fails, requested stays null and the loop is skipped, so pending
        // ends empty and onGranted runs.
        try {
            requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Clearing first lets one action be reused; pending then holds only this call's missing
        // permissions.
        action.pending.clear();
        if (requested != null) {
            for (String permission : requested) {
                // Before Android 6.0, permissions are granted at install and this check passes, so
                // pending stays empty and onGranted runs without a request.
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    action.pending.add(permission);
                }
            }
        }
        // Example: for CAMERA and INTERNET where only INTERNET is granted, pending is [CAMERA] and
        // a one-element request is made; with nothing missing, onGranted runs and no fragment is
        // added.
        if (action.pending.isEmpty()) {
            action.onGranted();
            return;
        }
        String[] missing = action.pending.toArray(new String[action.pending.size()]);
        // commitNow attaches the fragment before requestPermissions, which needs an attached
        // fragment. It must run before the activity saves its state, because commitNow throws
        // IllegalStateException after that.
        if (activity instanceof FragmentActivity) {
            RequestFragment fragment = new RequestFragment();
            fragment.action = action;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "permissions").commitNow();
            // The request code 1 is the same on both paths.
            fragment.requestPermissions(missing, 1);
        } else {
            // The result is delivered to the activity's onRequestPermissionsResult, not to the
            // action.
            ActivityCompat.requestPermissions(activity, missing, 1);
        }
    }

    /** Receives the request's answer and hands it to the action, then leaves. */
    public static class RequestFragment extends Fragment {
        /**
         * This field is not saved with the fragment, so a fragment the system recreates has a null
         * action and reports nothing.
         */
        PermissionsResultAction action;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The loop walks the permissions and results in step, stopping at the shorter array or
            // once action becomes null.
            for (int i = 0; i < permissions.length && i < grantResults.length && action != null; i++) {
                Permissions result = grantResults[i] == PackageManager.PERMISSION_GRANTED
                        ? Permissions.GRANTED : Permissions.DENIED;
                if (action.onResult(permissions[i], result)) {
                    // When onResult returns true, clearing action ends the loop, so no further
                    // permissions are reported.
                    action = null;
                }
            }
            // The fragment removes itself after every answer. commitAllowingStateLoss allows that
            // even if the activity has already saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
