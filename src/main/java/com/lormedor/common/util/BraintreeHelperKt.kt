/*
 * Holds the sandbox and production authorization token strings as compile-time constants.
 */
package com.lormedor.common.util

private const val BRAINTREE_DEV_AUTHORIZATION_TOKEN = "<BRAINTREE_SANDBOX_TOKENIZATION_KEY>"
private const val BRAINTREE_AUTHORIZATION_TOKEN = "<BRAINTREE_PRODUCTION_TOKENIZATION_KEY>"
