/*
 * Holds the HTTP cache size: 15 × 1024 × 1024 = 15,728,640 bytes.
 */
package com.lormedor.common.retrofit;

public final class LormedorAPIKt {

	public static final long CACHE_SIZE = 15L*1024*1024; // 15 MB
}
