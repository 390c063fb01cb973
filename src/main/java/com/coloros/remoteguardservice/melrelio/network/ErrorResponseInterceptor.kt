/*
 * Catches any exception thrown by the rest of the chain and returns a synthetic HTTP/1.1 response
 * with code 599, a "{}" JSON body and the exception message, so callers get a response instead of
 * an exception.
 */
package com.coloros.remoteguardservice.melrelio.network

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

class ErrorResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            chain.proceed(chain.request())
        } catch (e: Exception) {
            Response.Builder()
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .body(ResponseBody.create(DorroToApi.RequestBodyConverter.jsonMediaType, "{}"))
                    .code(599)
                    .message(e.message ?: "")
                    .build()
        }
    }
}
