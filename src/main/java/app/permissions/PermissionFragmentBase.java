package app.permissions;

import androidx.fragment.app.Fragment;

import app.request.PermissionRequestCode;

/**
 * Fragment that asks for a set of runtime permissions under one request code; the result arrives
 * in onRequestPermissionsResult. Subclasses say whether a rationale step comes first.
 */
public abstract class PermissionFragmentBase extends Fragment
{
    private final PermissionRequestCode requestCode;
    private final String[] permissions;
    private final PermissionRequester requester = new PermissionRequester();

    public PermissionFragmentBase ( PermissionRequestCode requestCode, String[] permissions )
    {
        this.requestCode = requestCode;
        this.permissions = permissions != null ? permissions : new String[0];
    }

    public abstract boolean isRationaleRequired();

    public PermissionRequestCode getRequestCode()
    {
        return requestCode;
    }

    /** True when the system advises explaining one of the permissions before asking. */
    public boolean shouldShowRationale()
    {
        for ( String permission : permissions )
        {
            if ( requester.shouldShowRationaleForFragment ( this, permission ) ) return true;
        }
        return false;
    }

    /** Asks for the permissions; with none to ask for, the (empty) result is reported at once. */
    public void requestPermissions()
    {
        if ( permissions.length == 0 )
        {
            onRequestPermissionsResult ( requestCode.getCode(), permissions, new int[0] );
            return;
        }
        requester.requestPermissionsFromFragment ( this, permissions, requestCode.getCode() );
    }
}
