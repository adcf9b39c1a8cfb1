// Stand-in for the Stripe Android SDK (com.stripe:stripe-android): card entry widget (number, expiry MM/YY, CVC).
package com.stripe.android.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.stripe.android.model.Card

class CardMultilineWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val cardNumberEditText = EditText(context).apply { hint = "Card number"; inputType = InputType.TYPE_CLASS_NUMBER }
    val expiryDateEditText = EditText(context).apply { hint = "MM/YY"; inputType = InputType.TYPE_CLASS_DATETIME }
    val cvcEditText = EditText(context).apply { hint = "CVC"; inputType = InputType.TYPE_CLASS_NUMBER }

    init {
        orientation = VERTICAL
        addView(cardNumberEditText)
        addView(expiryDateEditText)
        addView(cvcEditText)
    }

    /** The typed card when all fields are valid, else null. */
    val card: Card?
        get() {
            val expiry = expiryDateEditText.text.toString().split("/").map { it.trim() }
            val card = Card(
                cardNumberEditText.text.toString().filter { it.isDigit() },
                expiry.getOrNull(0)?.toIntOrNull(),
                expiry.getOrNull(1)?.toIntOrNull(),
                cvcEditText.text.toString().trim()
            )
            // An invalid field only gives null here; Stripe's widget also marks the invalid fields
            // with an error.
            return card.takeIf { it.validateCard() }
        }

    fun setCardNumber(number: String?) = cardNumberEditText.setText(number)
    fun setExpiryDate(month: Int, year: Int) = expiryDateEditText.setText(String.format("%02d/%02d", month, year % 100))
    fun setCvcCode(cvc: String?) = cvcEditText.setText(cvc)

    fun clear() {
        cardNumberEditText.setText("")
        expiryDateEditText.setText("")
        cvcEditText.setText("")
    }
}
