/*
 * Adds a cookie header to every outgoing request, then lets the chain proceed with the rebuilt
 * request.
 */
package melrelio.remote

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor() : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .addHeader("cookie", "userToken= ")
            .build()
        return chain.proceed(request)
    }
}
