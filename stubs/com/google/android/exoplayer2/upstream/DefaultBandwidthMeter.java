// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (exoplayer-core), not served here.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements TransferListener {
    public DefaultBandwidthMeter() {}
}
