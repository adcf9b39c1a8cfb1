/*
 * Holds one private constant, the auth-token value "logout".
 */
package com.lormedor.common.retrofit;

public final class TalsaLiaCallKt {
	private static final String AUTH_TOKEN_LOGOUT = "logout";
}
