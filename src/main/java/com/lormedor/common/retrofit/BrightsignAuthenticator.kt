/*
 * Uses digest authentication, but if parsing the challenge throws IllegalArgumentException it logs
 * the error and returns null, which makes OkHttp stop retrying and return the 401 response.
 */
package com.lormedor.common.retrofit

import com.burgstaller.okhttp.digest.Credentials
import com.burgstaller.okhttp.digest.DigestAuthenticator

import logging.Logger

import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class BrightsignAuthenticator(credentials: Credentials) : DigestAuthenticator(credentials) {
    override fun authenticate(route: Route?, response: Response): Request? {
        return try {
            super.authenticate(route, response)
        } catch (e: IllegalArgumentException) {
            Logger.error(e)
            null
        }
    }
}
