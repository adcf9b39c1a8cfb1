/*
 * Renders a credit purchase form row and sends the purchase once a card is tokenized. Attributes
 * parsed from the row data give the credit tier and an optional saved card (last four digits and
 * brand). bindView keeps the bound ViewHolder in mHolder and decides from lastFour whether the
 * holder shows a masked saved card or the card entry widget. A submit click reads the card from
 * the widget, has Stripe create a token, and on success pushes a dialog whose action carries the
 * tier, token id and checkbox state. The cancel icon drops the saved card and pushes a dialog with
 * the clear-saved-card action.
 */
package com.lormedor.common.talsalia.rows

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.lormedor.common.talsalia.TalsaLiaAdapter
import com.lormedor.common.talsalia.rows.base.TalsaLiaRow
import com.lormedor.common.talsalia.rows.base.TalsaLiaView
import com.lormedor.common.retrofit.LormedorGson
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaButtonAttributes
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData
import com.lormedor.common.views.TalsaLiaButtonView
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.CardBrand
import com.stripe.android.model.Token
import com.stripe.android.view.CardMultilineWidget
import app.talsalia.dialog.TalsaLiaDialogFragment
import java.util.Locale
import logging.Logger
import app.base.DrawableIds as CardImageIds
import app.base.IdResources
import app.base.LayoutIds
import app.base.StringResources as StringIds

class Purchase(rowData: TalsaLiaRowData, talsaLiaAdapter: TalsaLiaAdapter) :
    TalsaLiaRow<Purchase, Purchase.ViewHolder>(rowData, talsaLiaAdapter) {
    /**
     * Null until attributes parse; it stays null when the row has no attributes or Gson parsing
     * fails, which leaves the tier null so makePurchase does nothing.
     */
    private var mAttributes: Attributes? = null
    /**
     * Read once from a string resource and passed to Stripe as the publishable key for every
     * tokenization.
     */
    private val mPublishableApiKey: String

    private var mPurchaseCentCost: String? = null
    private var mPurchaseQuantity: String? = null
    private var mCreditTier: String? = null

    /**
     * Set only in bindView; submitCard and clearSavedCard reach the views through it, so before
     * the first bind there is no card to submit.
     */
    private var mHolder: ViewHolder? = null
    private var savedCard: SavedCard? = null

    init {
        mPublishableApiKey = context!!.getString(StringIds.stripeKey)
        setAttributes(rowData.attributes)
    }

    private fun clearSavedCard() {
        // The local saved card and the holder's display are cleared before the server action is
        // pushed, so the entry widget is visible again at once.
        savedCard = null
        if (mHolder != null) {
            mHolder!!.setSavedCard(null)
        }
        // With no theme settings available, the clear action is skipped silently, but the local
        // state above is already cleared.
        val fragment = lormedorApplicationListener.themeSettings
        fragment?.pushDialogFragment(TalsaLiaDialogFragment.newWithAction(lormedorApplicationListener.api.getClearSavedCardAction()))
    }

    private fun makePurchase(tokenId: String) {
        // Without a tier from the attributes there is nothing to buy, so a valid token is dropped
        // here.
        if (mCreditTier == null) {
            return
        }
        val fragment = lormedorApplicationListener.themeSettings ?: return
        fragment.pushDialogFragment(TalsaLiaDialogFragment.newWithAction(lormedorApplicationListener.api.getCreditsPurchaseAction(
            mCreditTier!!,
            tokenId,
            (mHolder?.mCheckBox?.isChecked == true),
            "credit_card"
        )))
    }

    private fun setAttributes(element: JsonElement?) {
        if (element != null) {
            // Called on construction and on every row update, so each new payload replaces the
            // tier and saved card data.
            mAttributes = LormedorGson.parseOrNull(element, Attributes::class.java)
            mCreditTier = mAttributes?.tier
            mPurchaseCentCost = mAttributes?.centCost.toString()
            mPurchaseQuantity = mAttributes?.quantity.toString()
        }
    }

    private fun submitCard() {
        // The card is tokenized with Stripe first; only the token is sent with the purchase
        val cardToSave = mHolder?.cardMultilineWidget?.card
        if (cardToSave != null) {
            // Logs a "card" or "no card" marker before tokenizing; Stripe's callbacks decide what
            // happens next.
            Logger.logMessage("card")
            Stripe(context!!, mPublishableApiKey).createCardToken(
                cardToSave,
                callback = object : ApiResultCallback<Token> {
                    // Only the token id leaves this row; the card details themselves stay with
                    // Stripe.
                    override fun onSuccess(token: Token) {
                        makePurchase(token.id)
                    }

                    override fun onError(e: Exception) {
                        // Failures are logged and shown to the user as a short toast with the
                        // exception message; no purchase is attempted.
                        Logger.logException(e)
                        Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            Logger.logMessage("no card")
        }
    }

    override fun getLayoutRes(): Int {
        return LayoutIds.purchase
    }

    override fun getType(): Int {
        return IdResources.purchaseRow
    }

    override fun onClick(view: View) {
        val id = view.id

        // The row is the click listener for both the submit button and the cancel icon, so the
        // view id selects the action and other ids fall through to the base row.
        if (id == IdResources.submitButton) {
            submitCard()
        } else if (id == IdResources.cancelSaved) {
            clearSavedCard()
        } else {
            super.onClick(view)
        }
    }

    override fun updateRowData(rowData: TalsaLiaRowData) {
        super.updateRowData(rowData)
        setAttributes(rowData.attributes)
    }

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>?) {
        super.bindView(holder, payloads)
        mHolder = holder
        holder.mSubmitButton.setOnClickListener(this)
        mHolder!!.mCancelSaved.setOnClickListener(this)
        val lastFour = mAttributes?.lastFour
        // A missing lastFour means no saved card, so the holder shows the entry widget and
        // checkbox instead.
        savedCard = if (lastFour == null) {
            null
        } else {
            SavedCard(lastFour, mAttributes?.cardType)
        }
        mHolder!!.setSavedCard(savedCard)
    }

    override fun onRowClick(attributes: TalsaLiaRowData): Boolean {
        // Returning false leaves clicks on the row itself unhandled, so only the two buttons act.
        return false
    }

    class SavedCard(val lastFour: Int, val cardType: String?)

    /**
     * The view getters below call findViewById on each access, so they always return the views of
     * the currently bound itemView.
     */
    class ViewHolder(v: View) : TalsaLiaView(v) {
        private val CARD_NUMBER_DIVIDER_MODULO = 5
        /**
         * With a modulo of 5 the divider goes after every 4th character, for example
         * "XXXXXXXXXXXX1234" becomes "XXXX-XXXX-XXXX-1234".
         */
        private val CARD_NUMBER_DIVIDER_POSITION = CARD_NUMBER_DIVIDER_MODULO - 1
        private val CARD_NUMBER_DIVIDER = '-'
        private var CARD_NUMBER_TOTAL_DIGITS = 16
        private var CARD_CVC_TOTAL_SYMBOLS = 3

        private val buttonAttributes = TalsaLiaButtonAttributes("highlighted", null, null, null,
        "Submit", null, null, false, null, null)

        // Drops NUL characters and inserts the divider after every `position` characters
        private fun getMaskedString(str: String, position: Int, divider: Char): String {
            val sb = StringBuilder()
            for (i in str.indices) {
                if (str[i] == 0.toChar()) {
                    continue
                }
                sb.append(str[i])
                // The divider is never added before the first or after the last character, and
                // indices count the original string, NULs included.
                if (i > 0 && i < str.length - 1 && (i + 1) % position == 0) {
                    sb.append(divider)
                }
            }
            return sb.toString()
        }

        /**
         * Matches the brand name case-insensitively against Stripe's CardBrand display names in
         * the default locale; a null or unmatched name falls back to the unknown image and limits.
         */
        private fun setCardImage(cardType: String?) {
            val visa = CardBrand.Visa
            val masterCard = CardBrand.MasterCard
            val discover = CardBrand.Discover
            val americanExpress = CardBrand.AmericanExpress
            val unknown = CardBrand.Unknown

            if (cardType != null) {
                if (cardType.uppercase(Locale.getDefault()) == visa.displayName.uppercase(Locale.getDefault())) {
                    mImgCard.setImageResource(CardImageIds.visa)
                    // These limits are taken from the matched CardBrand, so they follow whatever
                    // Stripe reports for that brand.
                    CARD_NUMBER_TOTAL_DIGITS = visa.defaultMaxLength
                    CARD_CVC_TOTAL_SYMBOLS = visa.maxCvcLength
                } else if (cardType.uppercase(Locale.getDefault()) == masterCard.displayName.uppercase(
                        Locale.getDefault()
                    )
                ) {
                    mImgCard.setImageResource(CardImageIds.masterCard)
                    CARD_NUMBER_TOTAL_DIGITS = masterCard.defaultMaxLength
                    CARD_CVC_TOTAL_SYMBOLS = masterCard.maxCvcLength
                } else if (cardType.uppercase(Locale.getDefault()) == discover.displayName.uppercase(
                        Locale.getDefault()
                    )
                ) {
                    mImgCard.setImageResource(CardImageIds.discover)
                    CARD_NUMBER_TOTAL_DIGITS = discover.defaultMaxLength
                    CARD_CVC_TOTAL_SYMBOLS = discover.maxCvcLength
                } else if (cardType.uppercase(Locale.getDefault()) == americanExpress.displayName.uppercase(
                        Locale.getDefault()
                    )
                ) {
                    mImgCard.setImageResource(CardImageIds.americanExpress)
                    CARD_NUMBER_TOTAL_DIGITS = americanExpress.defaultMaxLength
                    CARD_CVC_TOTAL_SYMBOLS = americanExpress.maxCvcLength
                } else {
                    CARD_NUMBER_TOTAL_DIGITS = unknown.defaultMaxLength
                    CARD_CVC_TOTAL_SYMBOLS = unknown.maxCvcLength
                    mImgCard.setImageResource(CardImageIds.unknown)
                }
            } else {
                CARD_NUMBER_TOTAL_DIGITS = unknown.defaultMaxLength
                CARD_CVC_TOTAL_SYMBOLS = unknown.maxCvcLength
                mImgCard.setImageResource(CardImageIds.unknown)
            }
        }

        fun setSavedCard(card: SavedCard?) {
            // With no saved card, the multiline widget and checkbox replace the masked card
            // layout.
            if (card == null) {
                cardMultilineWidget.visibility = View.VISIBLE
                mCheckBox.visibility = View.VISIBLE
                savedCardLayout.visibility = View.GONE
            } else {
                var cardAlt = "XXXXXXXXXXXX"
                // An American Express card gets one placeholder character fewer before the last
                // four digits.
                if (CardBrand.AmericanExpress.displayName.equals(
                        card.cardType,
                        ignoreCase = true
                    )
                ) {
                    cardAlt = "XXXXXXXXXXX"
                }
                // lastFour is an Int, so a value such as 0123 is padded back to four digits.
                cardAlt += "%04d".format(card.lastFour)

                cardMultilineWidget.visibility = View.GONE
                mCheckBox.visibility = View.GONE
                savedCardLayout.visibility = View.VISIBLE
                // The brand image is set before masking so the divider uses the current card's
                // settings.
                setCardImage(card.cardType)
                savedCardEdtTxt.editText?.setText(
                    getMaskedString(
                        cardAlt,
                        CARD_NUMBER_DIVIDER_POSITION,
                        CARD_NUMBER_DIVIDER
                    )
                )
            }
        }

        init {
            // Every new holder gets the "highlighted" style with the "Submit" label; the remaining
            // button attributes are left null or false.
            mSubmitButton.setAttributes(buttonAttributes)
        }

        val cardMultilineWidget: CardMultilineWidget
            get() = itemView.findViewById(IdResources.cardMultilineWidget)

        val mSubmitButton: TalsaLiaButtonView
            get() = itemView.findViewById(IdResources.submitButton)

        val mCheckBox: CheckBox
            get() = itemView.findViewById(IdResources.checkBox)

        val savedCardLayout: RelativeLayout
            get() = itemView.findViewById(IdResources.savedCardLayout)

        val savedCardEdtTxt: TextInputLayout
            get() = itemView.findViewById(IdResources.savedCardEdtTxt)

        val mImgCard: ImageView
            get() = itemView.findViewById(IdResources.imgCard)

        val mCancelSaved: ImageView
            get() = itemView.findViewById(IdResources.cancelSaved)
    }

    class Attributes {
        /**
         * Gson maps these snake_case JSON keys; centCost and quantity default to 0 when absent,
         * while lastFour and cardType stay null.
         */
        @SerializedName("tier")
        var tier: String? = null

        @SerializedName("cent_cost")
        var centCost: Int = 0

        @SerializedName("quantity")
        var quantity: Int = 0

        @SerializedName("last_four")
        var lastFour: Int? = null

        @SerializedName("card_type")
        var cardType: String? = null
    }
}
