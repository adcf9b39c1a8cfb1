package com.lormedor.common.base.dialog

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.viewmodel.CreationExtras

import com.lormedor.common.R
import com.lormedor.common.RBAppListener
import com.lormedor.common.base.activity.RBTalsaLiaActivityListener
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction

/**
 * Base dialog for the app; the host context must implement RBTalsaLiaActivityListener and the
 * application must implement RBAppListener, or the lazy casts throw.
 */
open class LormedorDialogFragment : AppCompatDialogFragment(),
    TalsaLiaAction.BreadcrumbInterface,
    LormedorDialogListener {

    override var breadcrumb: String? = null

    /**
     * VIEWMODELS
     */
    override val defaultViewModelCreationExtras: CreationExtras
        get() = super.defaultViewModelCreationExtras

    protected val mRBActivityListener: RBTalsaLiaActivityListener by lazy { (context as RBTalsaLiaActivityListener) }
    protected val lormedorAppListener: RBAppListener by lazy { context!!.applicationContext as RBAppListener }

    /**
     * LIFECYCLE
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Style must be set before super.onCreateDialog builds the dialog, since the theme is read
        // during creation.
        setStyle(
            STYLE_NO_FRAME,
            R.style.LormedorDialogThemeTalsaLia
        )

        val dialog = super.onCreateDialog(savedInstanceState)

        // offset background (grey overlay)
        val window = dialog.window
        // 0.8 dims the content behind the dialog to 80% grey; a null window skips this.
        window?.setDimAmount(0.8f)

        return dialog
    }
}
