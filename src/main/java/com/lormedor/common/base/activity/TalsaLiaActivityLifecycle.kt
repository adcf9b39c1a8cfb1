/*
 * Extends the platform activity lifecycle callbacks with activity-result and permission-result
 * hooks, which those callbacks do not deliver themselves.
 */
package com.lormedor.common.base.activity

import android.app.Application
import android.content.Intent

interface TalsaLiaActivityLifecycle: Application.ActivityLifecycleCallbacks {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    )
}
