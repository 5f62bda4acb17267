/*
 * Adds a fragment whose onCreate asks for the given permissions, and the system delivers the
 * answer to that fragment. It then removes itself and calls onGranted only if every permission was
 * granted, otherwise onDenied.
 */
package com.bralera.edu.sleepstory.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks the system for permissions through a fragment without a view, so the calling activity
 * needs no result method of its own.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 1001;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        RequestFragment fragment = new RequestFragment();
        // Set as plain fields, not arguments, so a fragment that the system recreates later has
        // none, and the null check in onCreate skips the request.
        fragment.permissions = permissions;
        fragment.callback = callback;
        // commitAllowingStateLoss lets the request start even after the activity has saved its
        // state, where a plain commit would throw.
        activity.getFragmentManager().beginTransaction().add(fragment, "PermissionHelper").commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        private String[] permissions = null;
        private PermissionCallback callback = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            // An empty result means the request was interrupted, which counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                // E.g. {granted, denied} gives true, then true, then false, so onDenied is called.
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // Removed before the callback, so the fragment is gone whatever the callback does
            // next.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }
}
