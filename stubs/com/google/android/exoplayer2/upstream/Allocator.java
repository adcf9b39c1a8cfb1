// Stand-in for ExoPlayer 2's Allocator (exoplayer-core), not served here: MediaPlayer manages its own buffers.
package com.google.android.exoplayer2.upstream;

public interface Allocator {
}
