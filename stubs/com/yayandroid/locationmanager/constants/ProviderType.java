// Stand-in for the yayandroid LocationManager library (com.yayandroid:LocationManager, not served here): provider kinds.
package com.yayandroid.locationmanager.constants;

public final class ProviderType {
    public static final int NONE = 0;
    public static final int GOOGLE_PLAY_SERVICES = 1;
    public static final int GPS = 2;
    public static final int NETWORK = 3;
    public static final int DEFAULT_PROVIDERS = 4;

    private ProviderType() {
    }
}
