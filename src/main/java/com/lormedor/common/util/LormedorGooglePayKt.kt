/*
 * Currency and merchant name used in Google Pay transaction and merchant info.
 */
@file:JvmName("LormedorGooglePayKt")

package com.lormedor.common.util

const val CURRENCY_CODE = "USD"
const val MERCHANT_NAME = "Tunebox"
