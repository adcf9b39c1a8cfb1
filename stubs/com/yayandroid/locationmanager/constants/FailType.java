// Stand-in for the yayandroid LocationManager library (com.yayandroid:LocationManager, not served here): failure kinds.
package com.yayandroid.locationmanager.constants;

public final class FailType {
    public static final int UNKNOWN = -1;
    public static final int TIMEOUT = 1;
    public static final int PERMISSION_DENIED = 2;
    public static final int NETWORK_NOT_AVAILABLE = 3;
    public static final int VIEW_DETACHED = 8;

    private FailType() {
    }
}
