package util

import android.content.Context
import android.widget.Toast

/**
 * Shows a short toast with a string resource; a null context shows nothing.
 */
object ToastHelper {
    @JvmStatic
    fun show(context: Context?, textRes: Int) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        context?.let { Toast.makeText(it, textRes, Toast.LENGTH_SHORT).show() }
    }
}
