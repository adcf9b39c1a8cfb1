package com.lormedor.common.talsalia.rows.base

import android.content.Context
import android.view.View

import com.mikepenz.fastadapter.items.AbstractItem
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.TalsaLiaThemeListener
import com.lormedor.common.talsalia.interfaces.TalsaLiaCaller
import com.lormedor.common.talsalia.interfaces.TalsaLiaStorageProvider
import com.lormedor.common.talsalia.util.RowLayoutUtil
import com.lormedor.common.retrofit.TalsaLiaCall
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaButtonAttributes
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaSection
import com.lormedor.common.views.TalsaLiaButtonView

import app.base.AppSessionListener
import base.R
import logging.Logger

/**
 * The representation of a type of TalsaLiaData Row.  These are based on what TalsaLia supports.
 */
abstract class TalsaLiaRow<Item : AbstractItem<Item, VH>, VH : TalsaLiaView> protected constructor(rowData: TalsaLiaRowData, parentAdapter: TalsaLiaAdapter) : AbstractItem<Item, VH>(), View.OnClickListener, TalsaLiaCaller, TalsaLiaThemeListener {
    // The TalsaLia View (parent view) that contains this row
    val parentAdapter: TalsaLiaAdapter
    override var talsaLiaCall: TalsaLiaCall? = null
    /**
     * Retrieve the LormedorApplicationListener
     *
     * @return the Lormedor Application Listener
     */
    val lormedorApplicationListener: AppSessionListener
    var talsaLiaThemeListener: TalsaLiaThemeListener? = null
    /**
     * The current TalsaLiaRowData that was used to build this view
     *
     * @return the TalsaLiaRowData portion that can be used to build a view
     */
    var rowData: TalsaLiaRowData
        private set

    /**
     * {@inheritDoc}
     */
    override var talsaLiaTheme: String? = null
        get() {
            // Falls back to the theme listener only when no theme was set on this row, so a row
            // theme always wins over the listener's.
            var dynTheme: String? = field
            if (dynTheme == null) {
                if (this.talsaLiaThemeListener != null) {
                    dynTheme = talsaLiaThemeListener!!.talsaLiaTheme
                }
            }
            return dynTheme
        }

    override var talsaLiaAction: TalsaLiaAction?= null


    // The TalsaLia Storage provider
    open lateinit var mTalsaLiaStorageProvider: TalsaLiaStorageProvider

    // The object that issues any calls.  Usually the Activity/Fragment that issued the call
    var talsaLiaCaller: TalsaLiaCaller

    /**
     * Retrieve the Application Context
     *
     * @return the application context
     */
    protected val context: Context?

    /**
     * Bind a button view to this row
     *
     * @param buttonView the button view to bind
     * @param btnAttr    the view information needed to bind
     */
    protected fun bindButtonView(buttonView: TalsaLiaButtonView?, btnAttr: TalsaLiaButtonAttributes?) {
        if (buttonView != null) {
            buttonView.talsaLiaTheme = talsaLiaTheme
            buttonView.setOnClickListener(this)
            buttonView.setAttributes(btnAttr)
        }
    }

    override fun executeTalsaLiaAction() {
        val talsaliaAction = this.talsaLiaAction
        // The completable is subscribed and dropped; a failure is only logged.
        talsaliaAction?.getCompletable(lormedorApplicationListener, mTalsaLiaStorageProvider)?.subscribe({}, { Logger.logException(it) })
    }



    /**
     * Get the layout resource id of this TalsaLia Row that is located at the
     * specified position in this data set.
     *
     * @return the layout resource id of the TalsaLia Row at the specified position in this data set
     * @see AbstractItem.getLayoutRes
     */
    override fun getLayoutRes(): Int {
        // Unknown or null layout names fall back to the default row layout instead of failing the
        // adapter.
        return RowLayoutUtil.INSTANCE.getLayoutID(rowData.layout)
                ?: R.layout.talsalia_row_1
    }
    /**
     * Get the view type of the TalsaLia Row at the specified position in the data set.
     *
     * @return view type
     */
    /**
     * {@inheritDoc}
     */
    override fun getType(): Int {
        // The type id must vary with the layout so the adapter never reuses a holder inflated from
        // a different layout.
        return RowLayoutUtil.INSTANCE.getTypeID(rowData.layout)
                ?: R.id.talsalia_row_default
    }

    /**
     * {@inheritDoc}
     */
    override fun onClick(view: View) {

        val resID = view.id
        // Text and image clicks only act when their element carries an action; otherwise the click
        // is ignored rather than treated as a row click.
        if (resID == R.id.talsalia_row_text_primary && rowData.txt1 != null && rowData.txt1?.action != null) {
            performAction(rowData.txt1?.action)
        } else if (resID == R.id.talsalia_row_img_main && rowData.img1 != null && rowData.img1?.action != null) {
            performAction(rowData.img1?.action)
        } else if (resID == R.id.talsalia_row_text_secondary && rowData.txt2 != null && rowData.txt2?.action != null) {
            performAction(rowData.txt2?.action)
        } else if (resID == R.id.talsalia_row_img_secondary && rowData.img2 != null
                && rowData.img2?.action != null) {
            performAction(rowData.img2?.action)
        } else if (resID == R.id.talsalia_row_btn_button1) {
            if (rowData.btn1 != null) {
                // The action is picked from the state before toggling, so an "on" button runs its
                // on-state action and then flips to off.
                performButtonAction(rowData.btn1!!)
                rowData.btn1!!.toggleState()
            }
            (view as TalsaLiaButtonView).setAttributes(rowData.btn1)
        } else if (resID == R.id.talsalia_row_btn_button2) {
            if (rowData.btn2 != null) {
                performButtonAction(rowData.btn2!!)
                rowData.btn2!!.toggleState()
            }
            (view as TalsaLiaButtonView).setAttributes(rowData.btn2)
        } else {
            // Any view without its own handling, including the item view itself, counts as a
            // whole-row click.
            onRowClick(rowData)
        }
    }

    /**
     * Executed anytime a TalsaLia row is clicked, or anything but an internal button is pressed.
     *
     * @param attributes the TalsaLia Row data associated with the clicked view
     * @return true if operation was processed or false if cancelled
     */
    protected open fun onRowClick(attributes: TalsaLiaRowData): Boolean {
        return performAction(attributes.action)
    }

    /**
     * Perform the specified action.
     * This is called by any of the TalsaLia Widgets when they are clicked.
     *
     * @param action the action to perform
     * @return true if performed/successful, otherwise false (no-op)
     */
    protected open fun performAction(action: TalsaLiaAction?): Boolean {
        // Actions that cannot be performed are skipped and reported as false so callers can tell
        // nothing ran.
        if (action != null && action.canPerformAction()) {
            val completable = action.getCompletable(lormedorApplicationListener, mTalsaLiaStorageProvider)
            completable.subscribe({}, { Logger.logException(it) })
            return true
        }
        return false
    }

    /**
     * Perform the action associated with the Button Element.
     *
     * @param button The Button Element View that was clicked.
     * @return true if the action was performed, false if it was not (no action, etc.)
     */
    protected open fun performButtonAction(button: TalsaLiaButtonAttributes): Boolean {
        // The on-state action replaces the plain action only while the button is on and an
        // on-state exists.
        if (button.isOnState && button.onState != null) {
            return performAction(button.onState!!.action)
        }
        return performAction(button.action)
    }

    /**
     * Updates the current TalsaLiaRow Data object, used to populate Views once created/rebound to a viewholder
     *
     * @param rowData the row data object to update to
     */
    open fun updateRowData(rowData: TalsaLiaRowData) {
        // Only the stored data changes here; views show it on the next bind.
        this.rowData = rowData
        this.talsaLiaTheme = rowData.theme
        this.talsaLiaAction = rowData.action
    }

    /**
     * {@inheritDoc}
     */
    override fun bindView(holder: VH, payloads: List<Any>?) {
        super.bindView(holder, payloads)

        // The row is registered as listener for the whole item so plain clicks reach onRowClick.
        holder.itemView.setOnClickListener(this)
        // A missing alpha means fully opaque.
        holder.desiredAlpha = rowData.alpha ?: 1f

        val talsaliaRow = holder.talsaliaRow

        // Talsalia Theme
        if (talsaliaRow != null) {
            // theme color
            talsaliaRow.talsaLiaTheme = talsaLiaTheme
            // The row view is themed before binding so its children see the theme during the bind.
            talsaliaRow.bind(rowData)

            // Main Image
            if (talsaliaRow.mImgMain != null) {
                talsaliaRow.mImgMain!!.talsaLiaTheme = talsaLiaTheme
                talsaliaRow.mImgMain!!.bind(rowData.img1, this)
            }

            // Secondary Image
            if (talsaliaRow.mImgSecondary != null) {
                talsaliaRow.mImgSecondary!!.talsaLiaTheme = talsaLiaTheme
                talsaliaRow.mImgSecondary!!.bind(rowData.img2, this)
            }

            // Primary Text / Color
            if (talsaliaRow.mTxtPrimary != null) {
                talsaliaRow.mTxtPrimary!!.talsaLiaTheme = talsaLiaTheme
                talsaliaRow.mTxtPrimary!!.bind(rowData.txt1, "text1_color",
                        this)
            }

            // Secondary Text / Color
            if (talsaliaRow.mTxtSecondary != null) {
                talsaliaRow.mTxtSecondary!!.talsaLiaTheme = talsaLiaTheme
                talsaliaRow.mTxtSecondary!!.bind(rowData.txt2, "text2_color",
                        this)
            }

            // Tertiary Text / Color
            if (talsaliaRow.mTxtTertiary != null) {
                talsaliaRow.mTxtTertiary!!.talsaLiaTheme = talsaLiaTheme
                // The tertiary text takes its color from the same key as the secondary text.
                talsaliaRow.mTxtTertiary!!.bind(rowData.txt3, "text2_color",
                        this)
            }

            // Buttons are only bound when the layout contains them; bindButtonView ignores a null
            // view.
            bindButtonView(holder.talsaliaRow?.mBtn1, rowData.btn1)
            bindButtonView(holder.talsaliaRow?.mBtn2, rowData.btn2)
        }
    }

    override fun buildTalsaLiaCall(): Boolean {
        return false // Default no-op
    }

    interface TalsaLiaHorizontalSectionListener {
        fun onSetSection(section: TalsaLiaSection?)
    }

    init {
        this.rowData = rowData
        this.parentAdapter = parentAdapter
        // A null row theme leaves the getter free to fall back to the theme listener.
        this.talsaLiaTheme = rowData.theme
        this.talsaLiaAction = rowData.action
        this.lormedorApplicationListener = parentAdapter.rbAppListener
        this.mTalsaLiaStorageProvider = parentAdapter.talsaliaStorageProvider
        this.talsaLiaCaller = parentAdapter.talsaliaCaller

        val themeSettings = lormedorApplicationListener.themeSettings
        // The themed activity is preferred so views get activity styling; the listener's context
        // is used when no theme settings exist.
        context = themeSettings?.activity ?: lormedorApplicationListener.context
    }
}
