/*
 * Callbacks a bottom sheet uses to report an integer result code and its dismissal.
 */
package com.lormedor.common.base.bottomsheet

interface BottomSheetListener {
    fun onResult(resultCode: Int)
    fun onDismiss()
}
