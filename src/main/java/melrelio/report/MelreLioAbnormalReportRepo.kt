/*
 * Reports abnormal device statuses and instruction statuses to a remote service in the background.
 * Non-suspending entry points launch coroutines on the repo's dispatcher, and those coroutines
 * call the suspend uploaders. The status uploader reads the binding state and Vaid from the
 * device-protected prefs "sp_family_guard_status" and records the pending status. It then picks
 * the request and bean by status code, and clears the record only on full success. Requests share
 * one lazily built API client, and the companion's lazy holds one shared repo.
 */
package melrelio.report

import com.coloros.remoteguardservice.GuardServiceApp
import com.coloros.remoteguardservice.app.apkinfo.ApkInfoUtils
import app.apkinfo.Logger
import com.coloros.remoteguardservice.melrelio.network.bean.AbnormalAppStatusBean
import com.coloros.remoteguardservice.melrelio.network.bean.BaseResponse
import com.coloros.remoteguardservice.melrelio.network.bean.InstallUploadStatusBean
import com.coloros.remoteguardservice.melrelio.network.bean.InstructionStatusBean
import melrelio.remote.MelreLioApi
import com.coloros.remoteguardservice.melrelio.network.DorroToApi
import guard.prefs.PreferencesUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.concurrent.Executors

class MelreLioAbnormalReportRepo {

    /**
     * One worker thread runs every launched upload, but a coroutine suspended in delay frees it,
     * so another upload can run meanwhile. A request that throws (the network lost or timed out
     * mid-answer) is logged and ends that upload; a status it carried stays stored for a retry.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher() +
        CoroutineExceptionHandler { _, e -> Logger.error("MelreLioUninstallRepo", "upload failed: $e") }

    /**
     * Built on the first request and reused by every later one; both upload paths and the
     * instruction update go through it.
     */
    private val apiLazy = lazy {
        DorroToApi.getInstance()!!.retrofit.create(MelreLioApi::class.java)
    }

    /**
     * Returns without touching prefs when the device isn't bound (bind != 1) or has no Vaid; these
     * exits happen before the one-second wait.
     */
    suspend fun upLoadMelreLioAbnormalStatus(
        status: Int
    ) {
        val isBind = PreferencesUtil.getDeviceProtectedPrefs(
            GuardServiceApp.getInstance().applicationContext,
            "sp_family_guard_status"
        ).getInt("bind", 0)

        if (isBind != 1) {
            return
        }

        val vaid = PreferencesUtil.getDeviceProtectedPrefs(
            GuardServiceApp.getInstance().applicationContext,
            "sp_family_guard_status"
        ).getString("Vaid", "")

        if (vaid.isNullOrBlank()) {
            return
        }

        // The wait comes before the protected-app check and the store, so both see state as it is
        // a second after the call.
        delay(1000L)//延迟一秒上传异常信息

        val isProtectApp =
            ApkInfoUtils.isProtectedApp(GuardServiceApp.getInstance().applicationContext)
        // For 1003 on a protected app nothing is stored or sent, so any earlier pending
        // final_abnormal_status stays as it was.
        if (status == 1003 && isProtectApp) {
            return
        }

        // Stored before the request, so a failed or thrown request leaves this status recorded; a
        // later call overwrites it.
        PreferencesUtil.getDeviceProtectedPrefs(
            GuardServiceApp.getInstance().applicationContext,
            "sp_family_guard_status"
        ).edit().putInt("final_abnormal_status", status).apply()


        var response: Response<BaseResponse<Any>>? = null

        // 1005 上报安装状态，其余状态上报异常信息
        if (status != 1005) {
            // Read again here, so a Vaid changed during the delay is the one sent.
            val vaid = PreferencesUtil.getDeviceProtectedPrefs(
                GuardServiceApp.getInstance().applicationContext,
                "sp_family_guard_status"
            ).getString("Vaid", "")

            val abnormalBean = AbnormalAppStatusBean()
            abnormalBean.vaId = vaid

            // Each code sets only its own flags; for example, 1003 sets both uninstallApp and
            // clearFamilySpaceData, and a code not listed sends a bean with only vaId set.
            when (status) {
                1002 -> {
                    abnormalBean.logOutFamilySpace = true
                }

                1001 -> {
                    abnormalBean.clearFamilySpaceData = true
                }

                1004 -> {
                    abnormalBean.logOutSystemAccount = true
                }

                1003 -> {
                    abnormalBean.uninstallApp = true
                    abnormalBean.clearFamilySpaceData = true
                }

                else -> {

                }
            }

            response = apiLazy.value.uploadAbnormal(abnormalBean)
        } else {
            // 1005 uses a different endpoint and bean, always with uninstallApp false.
            val vaid = PreferencesUtil.getDeviceProtectedPrefs(
                GuardServiceApp.getInstance().applicationContext,
                "sp_family_guard_status"
            ).getString("Vaid", "")

            val abnormalBean = InstallUploadStatusBean()
            abnormalBean.vaId = vaid
            abnormalBean.uninstallApp = false

            response = apiLazy.value.uploadInstallStatus(abnormalBean)
        }

        // Resets to -1 only when the HTTP status and the body's own flag both succeed; an HTTP
        // failure or null body keeps the stored status and logs nothing.
        if (response.isSuccessful) {
            response.body()?.let {
                if (it.isSuccessful) {
                    Logger.always(
                        "MelreLioUninstallRepo",
                        "upLoad MelreLio abnormal status success"
                    )

                    PreferencesUtil.getDeviceProtectedPrefs(
                        GuardServiceApp.getInstance().applicationContext,
                        "sp_family_guard_status"
                    ).edit().putInt("final_abnormal_status", -1).apply()
                } else {
                    Logger.always(
                        "MelreLioUninstallRepo",
                        "upLoad MelreLio abnormal status fail"
                    )
                }
            }
        }
    }

    /**
     * Sends the bean as is; the response is discarded and nothing is stored.
     */
    suspend fun upLoadInstructionStatus(bean: InstructionStatusBean) {
        apiLazy.value.updateInstructionStatus(bean)
    }


    /**
     * Returns at once; the upload runs later on the repo's dispatcher.
     */
    fun singleUpLoadMelreLioAbnormalStatus(status: Int) {
        GlobalScope.launch(dispatcher) {
            upLoadMelreLioAbnormalStatus(status)
        }
    }

    fun singleUpdateInstructionStatus(bean: InstructionStatusBean) {
        GlobalScope.launch(dispatcher) {
            upLoadInstructionStatus(bean)
        }
    }

    /**
     * Both run in one coroutine in order: the instruction update waits for the abnormal upload,
     * still runs when that upload exits early, and is skipped when it throws.
     */
    fun upLoadAbnormalAndUpdateInstruction(status: Int, bean: InstructionStatusBean) {
        GlobalScope.launch(dispatcher) {
            upLoadMelreLioAbnormalStatus(status)
            upLoadInstructionStatus(bean)
        }
    }

    companion object {
        const val DEFAULT_STATUS = 0
        const val initMarker = 0

        @JvmStatic
        val repoLazy = lazy {
            MelreLioAbnormalReportRepo()
        }
    }

}
