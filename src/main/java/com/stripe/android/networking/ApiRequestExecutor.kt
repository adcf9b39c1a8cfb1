/*
 * Runs Stripe HTTP requests. Both execute overloads hand the request to executeInternal, which
 * logs it, opens a connection through ConnectionFactory.Default and reads the response. The
 * connection is closed by use once the read finishes. Logging goes to a no-op logger unless one is
 * passed in.
 */
package com.stripe.android.networking

import com.stripe.android.Logger
import com.stripe.android.exception.APIConnectionException
import com.stripe.android.exception.InvalidRequestException
import java.io.IOException

internal interface ApiRequestExecutor {

    @Throws(APIConnectionException::class, InvalidRequestException::class)
    fun execute(
        request: ApiRequest
    ): StripeResponse

    @Throws(APIConnectionException::class, InvalidRequestException::class)
    fun execute(
        request: FileUploadRequest
    ): StripeResponse

    class Default(
        private val logger: Logger = Logger.noop()
    ) : ApiRequestExecutor {
        /**
         * One factory per executor, reused for every request.
         */
        private val connectionFactory: ConnectionFactory.Default = ConnectionFactory.Default()

        @Throws(APIConnectionException::class, InvalidRequestException::class)
        private fun executeInternal(
            request: StripeRequest
        ): StripeResponse {
            logger.info(request.toString())
            // use closes the connection whether the read succeeds or throws.
            return connectionFactory.create(request).use { connection ->
                try {
                    connection.response.also {
                        logger.info(it.toString())
                    }
                } catch (e: IOException) {
                    logger.error("Exception while making Stripe API request", e)
                    throw APIConnectionException.create(e, request.baseUrl)
                }
            }
        }

        @Throws(APIConnectionException::class, InvalidRequestException::class)
        override fun execute(
            request: ApiRequest
        ): StripeResponse {
            return executeInternal(request)
        }

        @Throws(APIConnectionException::class, InvalidRequestException::class)
        override fun execute(
            request: FileUploadRequest
        ): StripeResponse {
            return executeInternal(request)
        }
    }
}
