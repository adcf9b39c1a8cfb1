/*
 * Sends all app logging to Android's Log under one fixed tag. The many alias methods forward to a
 * few core calls: debug, info, logWarning and error. @JvmStatic lets Java callers use them as
 * static methods on Logger.
 */
package logging

import android.util.Log

/**
 * The app's one logger. Callers in the tree reached it under several names (AppLog, AppLogger,
 * ErrorLog, ErrorLogger, dk.Logger, app.log.Logger, app.logging.Log); they all point here.
 */
object Logger {
    private const val TAG = "Roqbot"

    @JvmStatic fun debug(message: String) { Log.d(TAG, message) }
    @JvmStatic fun logDebug(message: String) = debug(message)
    @JvmStatic fun d(t: Throwable) { Log.d(TAG, t.message, t) }

    /**
     * Formats only when args are given, so a message with a literal % and no args is logged as it
     * stands. With args, String.format applies: info("%d rows", 3) logs "3 rows".
     */
    @JvmStatic fun info(message: String, vararg args: Any?) { Log.i(TAG, if (args.isEmpty()) message else message.format(*args)) }
    @JvmStatic fun logInfo(message: String) = info(message)
    @JvmStatic fun log(message: String) = info(message)
    @JvmStatic fun logMessage(message: String) = info(message)

    @JvmStatic fun logWarning(message: String) { Log.w(TAG, message) }
    @JvmStatic fun logWarning(t: Throwable) { Log.w(TAG, t.message, t) }

    @JvmStatic fun error(message: String) { Log.e(TAG, message) }
    @JvmStatic fun logError(message: String) = error(message)
    @JvmStatic fun error(t: Throwable) { Log.e(TAG, t.message, t) }
    @JvmStatic fun logError(t: Throwable) = error(t)
    @JvmStatic fun log(t: Throwable) = error(t)
    @JvmStatic fun logThrowable(t: Throwable) = error(t)
    @JvmStatic fun logException(t: Throwable) = error(t)
    @JvmStatic fun logNetworkError(t: Throwable) = error(t)
    /**
     * Unlike info, this always passes the message through format, even with no args.
     */
    @JvmStatic fun e(t: Throwable, message: String, vararg args: Any?) { Log.e(TAG, message.format(*args), t) }
}
