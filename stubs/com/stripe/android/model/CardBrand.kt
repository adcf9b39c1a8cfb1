// Stand-in for the Stripe Android SDK (com.stripe:stripe-android): card brands with their number and CVC lengths.
package com.stripe.android.model

enum class CardBrand(
    val code: String,
    val displayName: String,
    val defaultMaxLength: Int,
    val maxCvcLength: Int,
    private val prefixes: List<String>
) {
    AmericanExpress("amex", "American Express", 15, 4, listOf("34", "37")),
    Discover("discover", "Discover", 16, 3, listOf("60", "64", "65")),
    JCB("jcb", "JCB", 16, 3, listOf("35")),
    DinersClub("diners", "Diners Club", 16, 3, listOf("300", "301", "302", "303", "304", "305", "309", "36", "38", "39")),
    Visa("visa", "Visa", 16, 3, listOf("4")),
    MasterCard("mastercard", "MasterCard", 16, 3, listOf("2221", "2222", "2223", "2224", "2225", "2226", "2227", "2228", "2229", "223", "224", "225", "226", "227", "228", "229", "23", "24", "25", "26", "270", "271", "2720", "50", "51", "52", "53", "54", "55", "67")),
    UnionPay("unionpay", "UnionPay", 16, 3, listOf("62")),
    Unknown("unknown", "Unknown", 16, 4, emptyList());

    companion object {
        @JvmStatic
        fun fromCardNumber(cardNumber: String?): CardBrand {
            val digits = cardNumber?.filter { it.isDigit() }.orEmpty()
            return values().firstOrNull { brand -> brand.prefixes.any { digits.startsWith(it) } } ?: Unknown
        }

        @JvmStatic
        fun fromCode(code: String?): CardBrand = values().firstOrNull { it.code.equals(code, true) } ?: Unknown
    }
}
