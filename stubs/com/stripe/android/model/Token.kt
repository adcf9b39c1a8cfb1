// Stand-in for the Stripe Android SDK (com.stripe:stripe-android): a payment token.
package com.stripe.android.model

import org.json.JSONObject

data class Token(
    val id: String,
    val type: Type,
    val card: Card? = null,
    val livemode: Boolean = false
) {
    enum class Type(val code: String) {
        Card("card"), BankAccount("bank_account"), Pii("pii"), Account("account");

        companion object {
            fun fromCode(code: String?): Type? = values().firstOrNull { it.code == code }
        }
    }

    companion object {
        /** Reads a Stripe token object; null when it has no id or an unknown type. */
        @JvmStatic
        fun fromJson(json: JSONObject?): Token? {
            val id = json?.optString("id").takeUnless { it.isNullOrEmpty() } ?: return null
            val type = Type.fromCode(json!!.optString("type")) ?: return null
            return Token(id, type, null, json.optBoolean("livemode"))
        }
    }
}
