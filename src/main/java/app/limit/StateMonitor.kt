/*
 * A process-wide singleton that turns audio playback callbacks into a StateFlow of the packages
 * now playing, and derives a flow per package from it. checkState switches watching on or off.
 * Each switch also refreshes the list at once, so a new collector sees current state without
 * waiting for a callback.
 */
package app.limit

import android.content.Context
import android.media.AudioManager
import android.media.AudioPlaybackConfiguration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Follows a kind of device state while it is checked on. For AUDIO it listens to playback changes:
 * getAudioFlow gives PLAYING while the package plays and 0 once it stops.
 */
class StateMonitor private constructor(context: Context) {

    enum class Type { AUDIO }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val playing = MutableStateFlow<List<String>>(emptyList())
    /**
     * This tracks whether the callback is registered. Repeated on calls do not register twice, and
     * off calls do not unregister an absent callback.
     */
    private var checking = false

    private val callback = object : AudioManager.AudioPlaybackCallback() {
        override fun onPlaybackConfigChanged(configs: List<AudioPlaybackConfiguration>?) {
            // The configs argument is ignored; the whole list is re-read from MediaWatcher on
            // every change.
            playing.value = MediaWatcher.getActivePlayingPackages()
        }
    }

    @Synchronized
    fun checkState(type: Type, on: Boolean) {
        if (type == Type.AUDIO) {
            if (on && !checking) {
                audioManager.registerAudioPlaybackCallback(callback, null)
            } else if (!on && checking) {
                audioManager.unregisterAudioPlaybackCallback(callback)
            }
            checking = on
            // The list is refreshed even when switching off, so the flow holds a fresh snapshot
            // rather than the last callback's.
            playing.value = MediaWatcher.getActivePlayingPackages()
        }
    }

    fun getAudioFlow(pkg: String): Flow<Long> =
        playing.map { if (pkg in it) PLAYING else 0L }.distinctUntilChanged()

    companion object {
        const val PLAYING = 3600000L

        @Volatile
        private var instance: StateMonitor? = null

        @JvmStatic
        fun getInstance(context: Context): StateMonitor = instance ?: synchronized(this) {
            // Holding the application context keeps an Activity from being retained for the life
            // of the process.
            instance ?: StateMonitor(context.applicationContext).also { instance = it }
        }
    }
}
