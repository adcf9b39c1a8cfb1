/*
 * Integer codes telling whether a song may be cached or not.
 */
package com.lormedor.common.retrofit.data.go;

public final class SongKt {
    public static final int SONG_CACHE_POLICY_NORMAL = 1;
    public static final int SONG_CACHE_POLICY_NO_CACHE = 2;
}
