package coroutines

import app.dorretra.ConfigUpdateCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs a config update in its own scope on Dispatchers.Default, for callers written in Java. */
internal object ScopeLauncher {
    @JvmStatic
    fun launch(update: ConfigUpdateCoroutine) {
        CoroutineScope(Job() + Dispatchers.Default).launch { update() }
    }
}
