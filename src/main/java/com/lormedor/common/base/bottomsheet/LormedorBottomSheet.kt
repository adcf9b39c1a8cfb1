/*
 * Base bottom sheet that applies the app's bottom sheet theme. It gives subclasses lazily resolved
 * access to the host activity listener, the application listener and its LormedorAPI.
 */
package com.lormedor.common.base.bottomsheet

import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lormedor.common.RBAppListener
import app.base.StyleIds
import com.lormedor.common.base.activity.RBTalsaLiaActivityListener
import com.lormedor.common.retrofit.LormedorAPI

open class LormedorBottomSheet : BottomSheetDialogFragment() {
    open fun onResult(resultCode: Int) {}
    open fun onDismiss() {
        dismiss()
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style must be set before super.onCreateDialog, which builds the dialog with the
        // current theme.
        setStyle(STYLE_NORMAL, StyleIds.bottomSheetTheme)
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected val mRBActivityListener: RBTalsaLiaActivityListener by lazy {
        // Fails with a cast exception if the host activity does not implement
        // RBTalsaLiaActivityListener.
        context as RBTalsaLiaActivityListener
    }

    protected val lormedorAppListener: RBAppListener by lazy {
        // Resolved on first access and then cached, so the first use needs an attached fragment;
        // requireContext throws otherwise.
        requireContext().applicationContext as RBAppListener
    }

    protected val mLormedorAPI: LormedorAPI by lazy {
        lormedorAppListener.lormedorAPI
    }
}
