/*
 * Numeric codes for remote player actions; the values are not consecutive, hard skip being 7.
 */
package com.lormedor.common.retrofit.data.go;

public final class RemoteActionKt {
        public static final int REMOTE_ACTION_SKIP = 1;
        public static final int REMOTE_ACTION_PLAY = 2;
        public static final int REMOTE_ACTION_STOP = 3;
        public static final int REMOTE_ACTION_HARD_SKIP = 7;

}
