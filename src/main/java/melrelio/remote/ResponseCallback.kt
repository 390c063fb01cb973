/*
 * Receives a possibly null parsed response and supplies a token string.
 */
package melrelio.remote

import com.coloros.remoteguardservice.melrelio.network.bean.BaseResponse

interface ResponseCallback {
    fun onResponse(bean: BaseResponse<*>?)
    fun getToken(): String
}
