// Stand-in for the Stripe Android SDK (com.stripe:stripe-android): card details typed by the user.
package com.stripe.android.model

import java.util.Calendar

data class Card(
    val number: String?,
    val expMonth: Int?,
    val expYear: Int?,
    val cvc: String?
) {
    val brand: CardBrand get() = CardBrand.fromCardNumber(number)
    val last4: String? get() = number?.filter { it.isDigit() }?.takeLast(4)

    fun validateNumber(): Boolean {
        val digits = number?.filter { it.isDigit() }.orEmpty()
        // Any length from 12 to 19 digits passes here; Stripe's check also requires the length of
        // the card's brand, such as 15 for American Express.
        if (digits.length < 12 || digits.length > 19) return false
        // Luhn check
        var sum = 0
        digits.reversed().forEachIndexed { i, c ->
            var d = c - '0'
            if (i % 2 == 1) { d *= 2; if (d > 9) d -= 9 }
            sum += d
        }
        return sum % 10 == 0
    }

    fun validateExpiryDate(): Boolean {
        val month = expMonth ?: return false
        val year = expYear ?: return false
        if (month !in 1..12) return false
        val now = Calendar.getInstance()
        val fullYear = if (year < 100) 2000 + year else year
        val thisYear = now.get(Calendar.YEAR)
        return fullYear > thisYear || (fullYear == thisYear && month >= now.get(Calendar.MONTH) + 1)
    }

    fun validateCVC(): Boolean {
        val c = cvc?.trim().orEmpty()
        return c.all { it.isDigit() } && (c.length == 3 || c.length == brand.maxCvcLength)
    }

    fun validateCard(): Boolean = validateNumber() && validateExpiryDate() && validateCVC()
}
