package constraints.tracker

import android.content.Context
import android.content.Intent
import executor.TaskExecutor
import executor.TaskExecutorImpl
import androidx.work.Logger as WorkLogger

/**
 * A tracked state of the device (charging, battery, storage, network). Tracking runs while at
 * least one listener is registered; every change of state is handed to the listeners on the main
 * thread.
 */
abstract class ConstraintTracker<T>(context: Context, private val taskExecutor: TaskExecutor) {

    val context: Context = context.applicationContext

    private val lock = Any()
    private val listeners = LinkedHashSet<(T?) -> Unit>()
    private var currentState: T? = null

    /** The state when tracking starts. */
    abstract val initialState: T

    abstract fun startTracking()

    abstract fun stopTracking()

    /** A broadcast the tracker registered for has arrived. */
    open fun onBroadcastReceive(intent: Intent) {}

    fun addListener(listener: (T?) -> Unit) {
        synchronized(lock) {
            if (listeners.add(listener)) {
                if (listeners.size == 1) {
                    currentState = initialState
                    WorkLogger.get().debug(ConstraintTrackerTag.getTAG(), "${javaClass.simpleName}: initial state = $currentState")
                    startTracking()
                }
                listener(currentState)
            }
        }
    }

    fun removeListener(listener: (T?) -> Unit) {
        synchronized(lock) {
            if (listeners.remove(listener) && listeners.isEmpty()) {
                stopTracking()
            }
        }
    }

    fun setState(newState: T) {
        synchronized(lock) {
            if (currentState != null && currentState == newState) {
                return
            }
            currentState = newState
            val listenersList = listeners.toList()
            (taskExecutor as TaskExecutorImpl).mainThreadExecutor.execute {
                listenersList.forEach { it(newState) }
            }
        }
    }
}
