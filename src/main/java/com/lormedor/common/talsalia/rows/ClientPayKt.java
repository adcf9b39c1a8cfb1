/*
 * Holds one integer request code constant for a Stripe Google Pay request.
 */
package com.lormedor.common.talsalia.rows;

public final class ClientPayKt {
    public static final int REQUEST_CODE_STRIPE_GOOGLE_PAY = 12341;

}
