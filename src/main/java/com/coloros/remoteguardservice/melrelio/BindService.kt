/*
 * Bound service that exposes a Messenger. Clients send a Message whose what code, 1000 to 1003,
 * selects the action and whose Bundle carries the arguments. The handler routes bind data into the
 * device-protected preferences file "sp_family_guard_status" and forwards instruction and
 * app-status updates to the shared abnormal-report repository. The messenger argument is passed
 * into every handler method alongside the Bundle.
 */
package com.coloros.remoteguardservice.melrelio

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import com.coloros.remoteguardservice.melrelio.network.bean.InstructionStatusBean
import app.apkinfo.Logger
import guard.prefs.PreferencesUtil
import melrelio.report.MelreLioAbnormalReportRepo

class BindService : Service() {

    /**
     * 上报异常数据和获取状态单例
     */
    private val viewModel = MelreLioAbnormalReportRepo.repoLazy.value

    /**
     * Handler() binds to the looper of the thread that builds the service, so messages are handled
     * on that thread in arrival order.
     */
    private val messenger = Messenger(object : Handler() {

        override fun handleMessage(message: Message) {
            Logger.i("BindService", "handleMessage ${message.what}")
            // Any what code outside 1000 to 1003 is ignored without a log beyond the line above.
            when (message.what) {
                1000 -> {
                    executeUpdateBindStatus(message.data, message.replyTo)
                }
                1001 -> {
                    executeUpdateInstruction(message.data, message.replyTo)
                }
                1002 -> {
                    executeUpdateInstructionSingle(message.data, message.replyTo)
                }
                1003 -> {
                    executeUploadAppStatusSingle(message.data, message.replyTo)
                }
            }
        }
    })

    fun executeUpdateInstruction(
        bundle: Bundle, messenger: Messenger?
    ) {
        val instId = bundle.getString("instruction_id")
        // Bundle.getInt returns 0 when the key is absent, so a missing status is uploaded as 0.
        val status = bundle.getInt("family_app_status")
        val instructionStatus = bundle.getInt("instruction_status")
        Logger.i("BindService", "executeUpdateInstruction $instId $status $instructionStatus")
        // A null or empty instruction id drops the request without any upload.
        if (instId != null && instId.isNotEmpty()) {
            val instructionStatusBean = InstructionStatusBean(instId, instructionStatus)
            viewModel.upLoadAbnormalAndUpdateInstruction(status, instructionStatusBean)
        }
    }

    fun executeUpdateInstructionSingle(
        bundle: Bundle, messenger: Messenger?
    ) {
        val instId = bundle.getString("instruction_id")
        val instructionStatus = bundle.getInt("instruction_status")
        Logger.i("BindService", "executeUpdateInstructionSingle $instId  $instructionStatus")
        if (instId != null && instId.isNotEmpty()) {
            val instructionStatusBean = InstructionStatusBean(instId, instructionStatus)
            viewModel.singleUpdateInstructionStatus(instructionStatusBean)
        }
    }

    fun executeUploadAppStatusSingle(
        bundle: Bundle, messenger: Messenger?
    ) {
        val status = bundle.getInt("family_app_status")
        Logger.i("BindService", "executeUploadAppStatusSingle  $status ")
        // The status is not checked here, so any value, including 0 from a missing key, is
        // uploaded.
        viewModel.singleUpLoadMelreLioAbnormalStatus(status)
    }

    /**
     * Store vaid and bind status
     */
    private fun executeUpdateBindStatus(bundle: Bundle, messenger: Messenger?) {
        val vaid = bundle.getString("device_id")
        // A null device_id makes putString act as a removal of the "Vaid" key.
        PreferencesUtil.getDeviceProtectedPrefs(applicationContext, "sp_family_guard_status").edit().putString("Vaid", vaid).apply()
        val bindStatus = bundle.getInt("bind_status")
        Logger.i("BindService", "executeUpdateBindStatus $bindStatus $vaid")
        // Two separate apply() calls write asynchronously to the same file, so the vaid and bind
        // values are not stored in one atomic edit.
        PreferencesUtil.getDeviceProtectedPrefs(applicationContext, "sp_family_guard_status").edit().putInt("bind", bindStatus).apply()
    }

    override fun onBind(intent: Intent): IBinder? {
        return messenger.binder
    }
}
