// Stand-in for the Stripe Android SDK (com.stripe:stripe-android): card tokenization. It answers unpaid: no token is made unless a test sets one.
package com.stripe.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.stripe.android.exception.APIConnectionException
import com.stripe.android.exception.InvalidRequestException
import com.stripe.android.model.Card
import com.stripe.android.model.Token

class Stripe(
    context: Context,
    private val publishableKey: String
) {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Checks the card, then reports a token only when a test has set [testTokenId]; otherwise the
     * payment service cannot be reached.
     */
    @JvmOverloads
    fun createCardToken(
        card: Card,
        idempotencyKey: String? = null,
        stripeAccountId: String? = null,
        callback: ApiResultCallback<Token>
    ) {
        handler.post {
            when {
                // The SDK throws IllegalArgumentException for a blank key at construction; here it
                // reaches the callback.
                publishableKey.isBlank() -> callback.onError(InvalidRequestException("Invalid Publishable Key"))
                !card.validateCard() -> callback.onError(InvalidRequestException("Your card's number is invalid."))
                testTokenId == null -> callback.onError(APIConnectionException("The payment service is not reachable."))
                else -> callback.onSuccess(Token(testTokenId!!, Token.Type.Card, card))
            }
        }
    }

    companion object {
        const val API_VERSION = "2020-03-02"

        /** Test hook: the token id the next valid card gets (null: no token). */
        @JvmStatic
        var testTokenId: String? = null
    }
}
