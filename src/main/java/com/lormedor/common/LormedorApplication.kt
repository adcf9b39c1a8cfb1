/*
 * Constants shared across the app: a URL host parameter key and two app names.
 */
package com.lormedor.common

const val PARAM_URL_HOST = "url_host"

const val APP_NAME_DJ = "dj"
const val APP_NAME_REMOTE = "remote"
