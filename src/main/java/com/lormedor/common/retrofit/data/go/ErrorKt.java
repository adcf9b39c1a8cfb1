/*
 * Holds the numeric error code constant for an invalid user.
 */
package com.lormedor.common.retrofit.data.go;

public final class ErrorKt {
    public static final int RB_ERROR_CODE_INVALID_USER = 4;
}
