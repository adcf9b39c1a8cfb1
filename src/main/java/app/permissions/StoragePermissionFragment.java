/*
 * Configures the base with the default request code and a null second argument, turns the
 * rationale off, and leaves the result callback empty, so grants and denials are both dropped.
 */
package app.permissions;

import app.request.PermissionRequestCode;

public class StoragePermissionFragment extends PermissionFragmentBase
{
    public StoragePermissionFragment()
    {
        super ( PermissionRequestCode.DEFAULT, null );
    }

    @Override
    public boolean isRationaleRequired()
    {
        return false;
    }

    @Override
    public void onRequestPermissionsResult
            (
                    int requestCode,
                    String[] permissions,
                    int[] grantResults
            )
    {
        // the result is ignored
    }
}
