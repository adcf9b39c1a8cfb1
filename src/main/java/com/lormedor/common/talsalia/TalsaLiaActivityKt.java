/*
 * Holds the key name used for an activity-restart flag.
 */
package com.lormedor.common.talsalia;

public final class TalsaLiaActivityKt {
   public static final String IS_ACTIVITY_RESTART = "IS_ACTIVITY_RESTART";
}
