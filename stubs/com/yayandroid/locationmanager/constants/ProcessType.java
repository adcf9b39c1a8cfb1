// Stand-in for the yayandroid LocationManager library (com.yayandroid:LocationManager, not served here): process stages.
package com.yayandroid.locationmanager.constants;

public final class ProcessType {
    public static final int ASKING_PERMISSIONS = 1;
    public static final int GETTING_LOCATION_FROM_GPS_PROVIDER = 4;
    public static final int GETTING_LOCATION_FROM_NETWORK_PROVIDER = 5;

    private ProcessType() {
    }
}
