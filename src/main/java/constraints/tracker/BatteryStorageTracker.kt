/*
 * Reports one boolean device condition, chosen by kind. The value when tracking starts is read
 * from the current sticky intent. Later values come from the broadcast pairs that the filter
 * registers for, each setting the state true or false.
 */
package constraints.tracker

import android.content.Intent
import android.content.IntentFilter
import android.content.Context
import android.os.BatteryManager
import executor.TaskExecutor
import androidx.work.Logger as WorkLogger

/**
 * The broadcast trackers: kind 0 whether the device is charging, kind 1 whether the battery is not
 * low, kind 2 whether storage is not low.
 */
class BatteryStorageTracker(context: Context, taskExecutor: TaskExecutor, private val kind: Int) :
    BroadcastReceiverConstraintTracker<Boolean>(context, taskExecutor) {

    private val tag: String
        get() = when (kind) {
            0 -> BatteryChargingTracker.getTAG()
            1 -> BatteryNotLowTracker.getTAG()
            else -> StorageNotLowTracker.getTAG()
        }

    override val initialState: Boolean
        get() {
            // Registering a null receiver only returns the current sticky intent matching the
            // filter, without receiving later broadcasts. Kinds 0 and 1 read the battery-changed
            // intent, and kind 2 uses the storage filter.
            val sticky = context.registerReceiver(null, if (kind == 2) getIntentFilter() else IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            if (sticky == null) {
                WorkLogger.get().error(tag, "getInitialState - null intent received")
                // With no intent, charging (kind 0) is reported false, while battery-not-low and
                // storage-not-low are reported true.
                return kind != 0
            }
            return when (kind) {
                0 -> {
                    val status = sticky.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                }
                1 -> {
                    val status = sticky.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    val level = sticky.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                    val scale = sticky.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                    // An unknown status counts as not low. Otherwise, level 30 of scale 100 gives
                    // 0.30, which is above 0.15, so not low. Level 15 of 100 gives exactly 0.15,
                    // which is not above it, so low.
                    status == BatteryManager.BATTERY_STATUS_UNKNOWN || level.toFloat() / scale > BATTERY_LOW_THRESHOLD
                }
                else -> sticky.action != Intent.ACTION_DEVICE_STORAGE_LOW
            }
        }

    @Suppress("DEPRECATION")
    override fun getIntentFilter(): IntentFilter = when (kind) {
        0 -> IntentFilter().apply {
            addAction(BatteryManager.ACTION_CHARGING)
            addAction(BatteryManager.ACTION_DISCHARGING)
        }
        1 -> IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_OKAY)
            addAction(Intent.ACTION_BATTERY_LOW)
        }
        else -> IntentFilter().apply {
            addAction(Intent.ACTION_DEVICE_STORAGE_OK)
            addAction(Intent.ACTION_DEVICE_STORAGE_LOW)
        }
    }

    @Suppress("DEPRECATION")
    override fun onBroadcastReceive(intent: Intent) {
        // A broadcast without an action is ignored.
        val action = intent.action ?: return
        WorkLogger.get().debug(tag, "Received $action")
        // Any action other than the six listed leaves the state unchanged.
        when (action) {
            BatteryManager.ACTION_CHARGING, Intent.ACTION_BATTERY_OKAY, Intent.ACTION_DEVICE_STORAGE_OK -> setState(true)
            BatteryManager.ACTION_DISCHARGING, Intent.ACTION_BATTERY_LOW, Intent.ACTION_DEVICE_STORAGE_LOW -> setState(false)
        }
    }

    private companion object {
        const val BATTERY_LOW_THRESHOLD = 0.15f
    }
}
