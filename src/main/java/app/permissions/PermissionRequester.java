/*
 * Forwards each permission query or request unchanged. Activity versions go through
 * ActivityCompat, and Fragment versions call the fragment's own methods. Grant results come back
 * later through onRequestPermissionsResult of whichever activity or fragment made the request.
 */
package app.permissions;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Isolates calls to ActivityCompat and Fragment permission methods.
 */
class PermissionRequester {
    boolean shouldShowRationaleForActivity(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    boolean shouldShowRationaleForFragment(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }

    void requestPermissionsFromActivity(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
