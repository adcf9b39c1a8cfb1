// Stand-in for the yayandroid LocationManager library (com.yayandroid:LocationManager, not served here): Play services settings. The stand-in has no Play services, so only the wait period is used.
package com.yayandroid.locationmanager.configuration;

public class GooglePlayServicesConfiguration {
    private final long waitPeriod;

    private GooglePlayServicesConfiguration(Builder builder) {
        waitPeriod = builder.waitPeriod;
    }

    public long googlePlayServicesWaitPeriod() {
        return waitPeriod;
    }

    public static class Builder {
        private long waitPeriod = 20 * 1000;

        public Builder setWaitPeriod(long milliseconds) {
            if (milliseconds < 0) {
                throw new IllegalArgumentException("waitPeriod cannot be set to negative value.");
            }
            waitPeriod = milliseconds;
            return this;
        }

        public GooglePlayServicesConfiguration build() {
            return new GooglePlayServicesConfiguration(this);
        }
    }
}
