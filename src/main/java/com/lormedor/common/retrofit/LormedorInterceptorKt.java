/*
 * Names the HTTP headers sent with requests. Only HEADER_AUTH_KEY and HEADER_AUTH_TOKEN are
 * public; the rest are private to this class. The auth-token name matches the header that
 * setFCMToken sets explicitly.
 */
package com.lormedor.common.retrofit;

public final class LormedorInterceptorKt {
	public static final String HEADER_AUTH_KEY = "authKey";
	private static final String HEADER_BUILD = "build";
	private static final String HEADER_APP = "app";
	private static final String HEADER_APP_VERSION = "app-version";
	private static final String HEADER_APP_FLAVOR = "app-flavor";
	public static final String HEADER_AUTH_TOKEN = "auth-token";
	private static final String HEADER_PLATFORM = "platform";
	private static final String HEADER_SCREEN_HEIGHT = "talsalia-height";
	private static final String HEADER_SCREEN_WIDTH = "talsalia-width";
	private static final String HEADER_TALSALIA_VERSION = "talsalia-version";
	private static final String HEADER_LOCAL_PLAYER = "local-player";
	private static final String HEADER_DEVICE_ID = "device-id";
	private static final String ANDROID = "android";
}
