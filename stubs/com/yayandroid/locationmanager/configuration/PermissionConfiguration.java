// Stand-in for the yayandroid LocationManager library (com.yayandroid:LocationManager, not served here): runtime permission settings.
package com.yayandroid.locationmanager.configuration;

import android.Manifest;

public class PermissionConfiguration {
    /**
     * Only stored: nothing in these stubs shows this message, whereas the library shows it as a
     * rationale before asking for permissions.
     */
    private final String rationaleMessage;
    private final String[] requiredPermissions;

    private PermissionConfiguration(Builder builder) {
        rationaleMessage = builder.rationaleMessage;
        requiredPermissions = builder.requiredPermissions;
    }

    public String rationaleMessage() {
        return rationaleMessage;
    }

    public String[] requiredPermissions() {
        return requiredPermissions;
    }

    public static class Builder {
        private String rationaleMessage = "";
        private String[] requiredPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        public Builder rationaleMessage(String message) {
            rationaleMessage = message;
            return this;
        }

        public Builder requiredPermissions(String[] permissions) {
            if (permissions == null || permissions.length == 0) {
                throw new IllegalArgumentException("requiredPermissions cannot be empty.");
            }
            requiredPermissions = permissions;
            return this;
        }

        public PermissionConfiguration build() {
            return new PermissionConfiguration(this);
        }
    }
}
