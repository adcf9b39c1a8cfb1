/*
 * Names of the user properties recording location permission and remote notification state.
 */
package com.lormedor.common.retrofit.data.talsalia;

public final class LogEventKt {
    public static final String USER_PROPERTY_LOCATION_PERMISSION = "location_permission";
    public static final String USER_PROPERTY_REMOTE_NOTIFICATIONS = "remote_notifications";
}
