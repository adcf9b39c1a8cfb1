// Stand-in for ExoPlayer 2 (com.google.android.exoplayer:exoplayer-core), not served here: the constants the project and the stand-in use.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final long LENGTH_UNSET = -1;
    public static final int INDEX_UNSET = -1;

    private C() {}
}
