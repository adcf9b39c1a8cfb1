/*
 * Shows a pay button that starts a Google Pay purchase of credits and, on success, hands the
 * returned token to a credits-purchase action. Cost in cents, quantity and tier are parsed from
 * the JSON attributes and then overridden from the shared row storage. Storage is read again on
 * every tap, so values written there after binding are picked up. A tap registers this row as the
 * receiver of the activity result and launches the payment activity. onActivityResult removes that
 * registration and, when the result is OK and carries a token, pushes a dialog built from the
 * purchase action.
 */
package com.lormedor.common.talsalia.rows

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.base.IdResources
import app.base.LayoutIds
import com.lormedor.common.base.activity.TalsaLiaActivityLifecycle
import app.device.GooglePayHelper
import com.lormedor.common.util.bindView
import app.talsalia.dialog.TalsaLiaDialogFragment
import logging.Logger
import com.lormedor.common.activities.GooglePayActivity
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * TalsaLia row that starts a Google Pay purchase
 */
class ClientPay(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) : TalsaLiaRow<ClientPay, ClientPay.ViewHolder>(rowData, talsaLiaAdapter), TalsaLiaActivityLifecycle {

    override fun getLayoutRes(): Int = LayoutIds.clientPay

    override fun getType(): Int = IdResources.rowClientPay

    /**
     * Null only until the first setAttributes call, because checkedTalsaLiaStorage replaces a null
     * with an empty instance.
     */
    private var mAttributes: Attributes? = null

    init {
        setAttributes(rowData.attributes)
    }

    /**
     * Check TalsaLiaStorage for values
     */
    private fun checkedTalsaLiaStorage() {
        // An empty object lets storage values still be applied when the attributes were missing or
        // could not be parsed.
        if (mAttributes == null)
            mAttributes = Attributes()

        // Storage values are untyped and cast to a nullable String; a missing key gives null.
        val tier = mTalsaLiaStorageProvider.getTalsaLiaStorage()["credits_tier"] as String?
        // keep the parsed tier when storage has none
        if (tier == null && mAttributes!!.tier != null)
            // Returning here also skips the cent_cost and quantity lookups, so those keep their
            // parsed values as well.
            return
        mAttributes!!.tier = tier
        (mTalsaLiaStorageProvider.getTalsaLiaStorage()["cent_cost"] as String?)?.let { cost ->
            try {
                // A non-integer string such as "4.99" throws, is logged, and the previous cost is
                // kept; quantity below follows the same rule.
                mAttributes!!.centCost = cost.toInt()
            } catch (ex: NumberFormatException) {
                Logger.logException(ex)
            }

        }
        (mTalsaLiaStorageProvider.getTalsaLiaStorage()["quantity"] as String?)?.let { qty ->
            try {
                mAttributes?.quantity = qty.toInt()
            } catch (ex: NumberFormatException) {
                Logger.logException(ex)
            }
        }
    }

    private fun setAttributes(element: JsonElement?) {
        // Storage is read right after parsing so its values win over the JSON ones, except for the
        // missing-tier case above.
        mAttributes = LormedorGson.parseOrNull(element, Attributes::class.java)
        checkedTalsaLiaStorage()
    }

    /**
     * Required by TalsaLiaActivityLifecycle; like the other lifecycle callbacks here, it does
     * nothing, and only onActivityResult has an effect.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 12341 is the request code used when starting the Google Pay activity
        if (requestCode == ClientPayKt.REQUEST_CODE_STRIPE_GOOGLE_PAY) {
            // Unregisters before checking the outcome, so a cancelled or failed payment also stops
            // routing results to this row.
            lormedorApplicationListener.getThemeSettings()?.setTalsaLiaOnActivityResult(null)
            // A result that is cancelled or has no token ends here with no further action.
            if (resultCode == Activity.RESULT_OK && data?.hasExtra("extra_stripe_token") == true) {
                // Uses the tier after the storage override; the card is not saved and the payment
                // type is given as GooglePay.
                lormedorApplicationListener.getThemeSettings()?.pushDialogFragment(TalsaLiaDialogFragment
                        .newWithAction(
                                lormedorApplicationListener.getApi().getCreditsPurchaseAction(
                                        mAttributes!!.tier!!,
                                        data.getStringExtra("extra_stripe_token"),
                                        shouldSave = false,
                                        paymentType = "GooglePay")))
            }
        }
    }

    /**
     * Permission results are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) = Unit

    override fun onClick(view: View) {
        when (view.id) {
            IdResources.btnPay -> {
                // Re-reads storage so the latest cost and quantity are used for this tap.
                checkedTalsaLiaStorage()
                val costCents = mAttributes?.centCost
                val qty = mAttributes?.quantity
                // Both values must be present, but only the cost decides the amount charged.
                if (costCents != null && qty != null) {
                    // Registered before launching so the payment activity's result reaches
                    // onActivityResult.
                    lormedorApplicationListener.getThemeSettings()?.setTalsaLiaOnActivityResult(this)
                    // Without a current activity nothing launches. The amount is cents turned into
                    // a decimal string: 499 becomes "4.99" and 5 becomes "0.05".
                    lormedorApplicationListener.getThemeSettings()?.activity?.let { ctx ->
                        val paymentRequest = GooglePayHelper(lormedorApplicationListener,
                        lormedorApplicationListener.getPrefs())
                            .buildPaymentRequest(BigDecimal(costCents)
                                .movePointLeft(2).toString())
                        GooglePayActivity.launch(ctx, paymentRequest, ClientPayKt.REQUEST_CODE_STRIPE_GOOGLE_PAY)
                    }
                } else {
                    // Reached when cost or quantity is missing from both the attributes and
                    // storage.
                    Toast.makeText(context, "Something went wrong and we can't make a purchase right now", Toast.LENGTH_SHORT).show()
                    Logger.logError("Can't make a payment because we don't have cost or quantity")
                }
            }
        }
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View): ViewHolder = ViewHolder(view)

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        // Set on every bind because holders are recycled between rows.
        holder.mBtnPay.setOnClickListener(this)
    }


    /**
     * Gson model of the row's attributes. cent_cost and quantity use the same keys as storage,
     * while the tier is read from storage under credits_tier.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    class Attributes {

        @SerializedName("card_type")
        var cardType: String? = null

        @SerializedName("last_four")
        var lastFour: Int? = null

        /**
         * Price in cents, e.g. 499 for 4.99.
         */
        @SerializedName("cent_cost")
        var centCost: Int? = null

        @SerializedName("quantity")
        var quantity: Int? = null

        @SerializedName("tier")
        var tier: String? = null
    }

    class ViewHolder(itemView: View) : TalsaLiaView(itemView) {
        val mBtnPay: View by bindView(IdResources.btnPay)
    }
}
