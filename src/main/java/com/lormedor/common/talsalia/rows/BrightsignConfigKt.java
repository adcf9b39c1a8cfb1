/*
 * Holds two integer constants naming Wi-Fi and Bluetooth configuration types.
 */
package com.lormedor.common.talsalia.rows;

public final class BrightsignConfigKt {
    public static final int BrightsignConfigTypeWifi = 1;
    public static final int BrightsignConfigTypeBluetooth = 2;
}
