package app.request;

/**
 * Request codes of the app's runtime permission requests.
 */
public enum PermissionRequestCode
{
    /**
     * Codes go to requestPermissions; from a fragment only the lower 16 bits may be used, so keep
     * new codes small and distinct.
     */
    DEFAULT ( 1 );

    private final int code;

    PermissionRequestCode ( int code )
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
