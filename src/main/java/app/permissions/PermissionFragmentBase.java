package app.permissions;

import androidx.fragment.app.Fragment;

import app.request.PermissionRequestCode;

/**
 * Fragment for a set of runtime permissions under one request code; the result arrives in
 * onRequestPermissionsResult. Subclasses say whether a rationale step comes first.
 */
public abstract class PermissionFragmentBase extends Fragment
{
    public PermissionFragmentBase ( PermissionRequestCode requestCode, String[] permissions )
    {
    }

    public abstract boolean isRationaleRequired();
}
