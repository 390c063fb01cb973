/*
 * Declares the Retrofit endpoints that report abnormal-scene data, each a suspending POST whose
 * body is serialized by the configured converter, returning the raw Response so the HTTP status
 * stays available alongside the parsed BaseResponse.
 */
package melrelio.remote

import com.coloros.remoteguardservice.melrelio.network.bean.AbnormalAppStatusBean
import com.coloros.remoteguardservice.melrelio.network.bean.BaseResponse
import com.coloros.remoteguardservice.melrelio.network.bean.InstallUploadStatusBean
import com.coloros.remoteguardservice.melrelio.network.bean.InstructionStatusBean
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface MelreLioApi {
    @POST("/receiver/abnormal-scene/v1/client/upload-abnormal")
    suspend fun uploadAbnormal(@Body body: AbnormalAppStatusBean): Response<BaseResponse<Any>>

    @POST("/core/abnormal-scene/v1/instruction/update-status")
    suspend fun updateInstructionStatus(@Body body: InstructionStatusBean): Response<BaseResponse<Any>>

    /**
     * Posts to the same path as uploadAbnormal; only the body type differs.
     */
    @POST("/receiver/abnormal-scene/v1/client/upload-abnormal")
    suspend fun uploadInstallStatus(@Body body: InstallUploadStatusBean): Response<BaseResponse<Any>>
}
