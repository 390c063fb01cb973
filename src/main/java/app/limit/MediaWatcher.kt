/*
 * Watches audio playback and reacts when limited apps play. startMonitoring registers a platform
 * playback callback that hands each non-empty config list to one single-thread dispatcher. There,
 * PlaybackConfigHandler maps each active config's client uid to a package name through
 * uidPackageCache. For packages in the limited list it records MUSIC_START, tells StateMonitor
 * audio is on, and keeps an audio-state collector per package in jobMap; those collectors report
 * pauses and resumes to the single listener, and pausedMap holds back repeat pauses until
 * onProcessDied records MUSIC_PAUSED and clears the entry. stopMusicOfPackage pauses a playing
 * package by taking and releasing audio focus, and in minors mode also asks killApp to clean it.
 */
package app.limit

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioPlaybackConfiguration
import android.os.Bundle
import android.provider.Settings
import app.apkinfo.Logger
import app.cache.LockedMapCache
import foreground.LimitAppRepository
import com.coloros.remoteguardservice.GuardServiceApp
import com.coloros.remoteguardservice.appevent.AppEvent
import com.coloros.remoteguardservice.appevent.AppEventManager
import com.oplus.osense.OsenseResEventClient
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

object MediaWatcher {

    private val appContext: Context = GuardServiceApp.getInstance().applicationContext
    private val audioManager: AudioManager =
        appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Tracks whether playbackCallback is registered, so repeated start or stop calls only log
     * instead of registering or unregistering twice.
     */
    private var registered: Boolean = false
    /**
     * A single slot that addPlaybackListener replaces; collectors read it at each emission, so a
     * listener set later still gets events from collectors already running.
     */
    var listener: PlaybackListener? = null

    /** Read from Java only to make this object load. */
    @JvmField
    val initMarker = 0

    /**
     * Created on first use; callback handling and collector launches share this one thread, so
     * config lists are handled one at a time in arrival order.
     */
    private val coroutineDispatcher: CoroutineDispatcher by lazy {
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    /**
     * Passed by stopMusicOfPackage, so the clear_list entry becomes "<package>|0".
     */
    const val NO_FLAG = 0

    /**
     * One collector job per package name, written only in PlaybackConfigHandler and removed by
     * cancelJob or onProcessDied.
     */
    private val jobMap: MutableMap<String, Job> = ConcurrentHashMap()

    /**
     * Shared by getActivePlayingPackages and PlaybackConfigHandler; misses load through
     * resolvePackageName, whose failures give an empty string rather than null.
     */
    val uidPackageCache = LockedMapCache<Int, String?>(
        "PidPackage",
        36000000L
    )

    /**
     * A present key means onPaused was already sent for that package and will not repeat.
     * Values are only ever false, so presence is what counts. Only onProcessDied clears an entry.
     */
    val pausedMap: MutableMap<String, Boolean> = ConcurrentHashMap()
    /**
     * Entries are removed per package in onProcessDied.
     */
    val pausedEvents: MutableMap<String, AppEvent.Type> = ConcurrentHashMap()

    /**
     * Computed on killApp's first read and then kept, so later metadata changes are not seen; the
     * JVM getter is renamed because the default name would clash with the getCleanType function.
     */
    @get:JvmName("cleanTypeOnce")
    private val cleanType: Int by lazy { getCleanType() }

    /**
     * Changed only through setMusicPackage; addIfAbsent keeps each name at most once.
     */
    private val musicPackages: CopyOnWriteArrayList<String> by lazy { CopyOnWriteArrayList<String>() }

    private val playbackCallback = object : AudioManager.AudioPlaybackCallback() {
        override fun onPlaybackConfigChanged(configs: List<AudioPlaybackConfiguration>?) {
            super.onPlaybackConfigChanged(configs)
            // An empty list starts nothing; stopped players are noticed by the per-package
            // collectors, not here.
            if (configs.isNullOrEmpty()) return
            // Registration passes a null handler, so this callback runs on the main thread; the
            // work is moved onto the single-thread dispatcher.
            CoroutineScope(coroutineDispatcher).launch {
                // A new handler is made per callback; emit reads the constructor's list, which is
                // the same list passed as value.
                PlaybackConfigHandler(configs).emit(configs)
            }
        }
    }

    /**
     * Both timestamps are taken with System.currentTimeMillis when the collector sees the state.
     */
    interface PlaybackListener {
        fun onPaused(packageName: String, timestamp: Long)
        fun onResumed(packageName: String, timestamp: Long)
    }

    @JvmStatic
    fun addPlaybackListener(playbackListener: PlaybackListener) {
        listener = playbackListener
    }

    @JvmStatic
    fun startMonitoring() {
        // Exceptions are logged, not thrown; if registration throws, registered stays false so a
        // later call tries again.
        runCatching {
            if (!registered) {
                Logger.info(
                    "RomUpdateListManager",
                    "getMediaWatcherEnable force true"
                )
                audioManager.registerAudioPlaybackCallback(playbackCallback, null)
                registered = true
            } else {
                Logger.info(
                    "MediaWatcher",
                    "start RUS MediaWatcherEnable is false or isRegistered is true, not need registerAudioPlaybackCallback"
                )
            }
        }.onFailure {
            Logger.error(
                "MediaWatcher",
                "start e:$it"
            )
        }
    }

    @JvmStatic
    fun stopMonitoring() {
        // If unregistering throws, registered stays true and a later stop tries again.
        runCatching {
            if (registered) {
                audioManager.unregisterAudioPlaybackCallback(playbackCallback)
                registered = false
            } else {
                Logger.info(
                    "MediaWatcher",
                    "stop isRegistered is false, not need unregister"
                )
            }
        }.onFailure {
            Logger.error(
                "MediaWatcher",
                "stop e:$it"
            )
        }
    }

    @JvmStatic
    fun getActivePlayingPackages(): List<String> {
        // Keeps only players whose reflective isActive is true; distinct collapses several players
        // of one app, e.g. two active configs with uid 10123 give one name. Null names are
        // dropped, while an empty name from a failed lookup is kept.
        return audioManager.activePlaybackConfigurations.filter { config ->
            isPlaybackActive(config)
        }.mapNotNull { config ->
            val uid = getClientUid(config)
            uidPackageCache.getOrLoad(uid) {
                resolvePackageName(uid)
            }
        }.distinct()
    }

    // getClientUid 为隐藏 API，通过反射调用，失败时返回 -1
    private fun getClientUid(config: AudioPlaybackConfiguration): Int {
        // The method is looked up on every call; any failure, including a non-Int result, gives
        // -1, which then serves as a cache key like any other uid.
        return runCatching {
            AudioPlaybackConfiguration::class.java.getDeclaredMethod("getClientUid")
                .invoke(config) as Int
        }.getOrDefault(-1)
    }

    // isActive 为隐藏 API，通过反射调用，失败时视为未播放
    private fun isPlaybackActive(config: AudioPlaybackConfiguration): Boolean {
        // Any reflective failure counts as not playing, so both callers drop that config.
        return runCatching {
            AudioPlaybackConfiguration::class.java.getDeclaredMethod("isActive")
                .invoke(config) as Boolean
        }.getOrDefault(false)
    }

    /**
     * 暂停指定包名正在进行的音频播放，未成年人模式下强制停止该应用
     */
    @JvmStatic
    fun stopMusicOfPackage(packageName: String) {
        Logger.debug("MediaWatcher", "stop music playing of $packageName")
        // Nothing happens unless the package is among the currently active players.
        if (packageName !in getActivePlayingPackages()) return
        // Runs before the minors-mode check, so the focus-based pause is tried whether or not the
        // app is then cleaned.
        requestAudioFocus()
        // A missing setting reads as 0, meaning minors mode is off.
        val minorsModeEnabled = Settings.Secure.getInt(
            appContext.contentResolver,
            "minors_mode_enabled",
            0
        ) == 1
        Logger.debug("MinorsModeUtils", "getMinorsModeState: $minorsModeEnabled")
        if (minorsModeEnabled) {
            killApp(NO_FLAG, packageName)
        }
    }

    // 申请后立即释放音频焦点，使当前播放的应用失去焦点而暂停
    @JvmStatic
    fun requestAudioFocus() {
        // Empty because focus is given up right after the request and no later change matters.
        val listener = AudioManager.OnAudioFocusChangeListener { }
        val focusRequest =
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                .setAcceptsDelayedFocusGain(true)
                .setWillPauseWhenDucked(true)
                .setOnAudioFocusChangeListener(listener)
                .build()

        // Gaining focus sends a focus loss to the current holder, which makes players that follow
        // focus rules pause; the next line releases it so this service keeps nothing.
        audioManager.requestAudioFocus(focusRequest)
        audioManager.abandonAudioFocusRequest(focusRequest)
    }

    /**
     * Builds the bundle for requestSceneAction: clear_list holds one "<package>|<flags>" entry,
     * e.g. "pkgA|0" with NO_FLAG. cleanType 1 picks the stop variant of call_module with
     * clear_strategy 1; any other value picks the plain module with strategy 4. Exceptions are
     * logged and swallowed.
     */
    fun killApp(flags: Int, packageName: String) {
        runCatching {
            val bundle = Bundle().apply {
                putString("action", "SCENE_SPECIAL_REQUEST")
                putString("policy", "clean")

                val clearList = ArrayList<String>().apply {
                    add("$packageName|$flags")
                }
                putStringArrayList("clear_list", clearList)

                putString("caller_package", "com.coloros.remoteguardservice")
                putString(
                    "reason",
                    "minors mode (app limit) kill background audio player $packageName"
                )
                if (cleanType == 1) {
                    putString("call_module", "com.coloros.remoteguardservice_stop")
                    putInt("clear_strategy", 1)
                } else {
                    putString("call_module", "com.coloros.remoteguardservice")
                    putInt("clear_strategy", 4)
                }
            }
            OsenseResEventClient.getInstance().requestSceneAction(bundle)
            Logger.debug(
                "MediaWatcher",
                "killApp $packageName"
            )
        }.onFailure {
            Logger.error(
                "MediaWatcher",
                "killApp $packageName : $it"
            )
        }
    }

    @JvmStatic
    fun getCleanType(): Int {
        // Reads an int from another installed package's metadata; a missing package, missing key
        // or any exception gives -1.
        val resultCleanType = runCatching {
            val athenaInfo = appContext.packageManager.getApplicationInfo(
                "com.oplus.athena",
                PackageManager.GET_META_DATA
            )
            val metaData = athenaInfo.metaData
            metaData?.getInt(
                "dorroToServiceCleanType",
                -1
            ) ?: -1
        }.onFailure {
            Logger.error(
                "ApkInfoHelper",
                "getAppMetaDataIntValue error: ${it.message}"
            )
        }.getOrDefault(-1)
        // Collapses the value to 1 or -1, so a stored 2 or 0 also becomes -1 and selects strategy
        // 4 in killApp.
        val cleanType = if (resultCleanType == 1) {
            1
        } else {
            -1
        }
        Logger.info(
            "MediaWatcher",
            "cleanType:$cleanType"
        )
        return cleanType
    }

    @JvmStatic
    fun resolvePackageName(uid: Int): String? {
        // Only an exception yields the empty string; otherwise the platform's answer is returned
        // as is, which is null for an unknown uid.
        return try {
            val packageManager = appContext.packageManager
            packageManager.getNameForUid(uid)
        } catch (e: Exception) {
            Logger.error("MediaWatcher", "findPackageByUid error:${e.message}")
            ""
        }
    }

    @JvmStatic
    fun getPackageName(uid: Int): String? {
        // Same result as resolvePackageName; the handler loads cache misses through this name.
        return resolvePackageName(uid)
    }

    @JvmStatic
    fun copyMusicPackages(): CopyOnWriteArrayList<String> {
        // A fresh copy of the repository's limited list per call, so one handler run checks all
        // its configs against the same list.
        return CopyOnWriteArrayList(
            LimitAppRepository.Holder.getInstance(appContext).getLimitedPackages()
        )
    }

    fun cancelJob(packageName: String) {
        // Cancels then removes, so the next active playback of the package starts a fresh
        // collector.
        jobMap[packageName]?.cancel()
        jobMap.remove(packageName)
    }

    fun setMusicPackage(packageName: String, isMusic: Boolean) {
        if (isMusic) {
            musicPackages.addIfAbsent(packageName)
        } else {
            musicPackages.remove(packageName)
        }
    }

    fun onProcessDied(packageName: String, timestamp: Long) {
        // Acts only if a pause was already reported for the package; otherwise the death is
        // ignored here.
        if (pausedMap[packageName] != null) {
            // Clearing the entry lets a later collector report a new pause for this package.
            pausedMap.remove(packageName)
            Logger.info("MediaWatcher", "onProcessDied, Add pause event for $packageName")
            jobMap[packageName]?.cancel()
            jobMap.remove(packageName)
            // Uses the caller's timestamp as the end of playback.
            AppEventManager.addEvent(AppEvent.Type.MUSIC_PAUSED, packageName, timestamp)
            pausedEvents.remove(packageName)
        }
    }

    /**
     * A FlowCollector used as a plain callback: emit is called directly, once per non-empty config
     * list.
     */
    private class PlaybackConfigHandler(private val configs: List<AudioPlaybackConfiguration>) :
        FlowCollector<List<AudioPlaybackConfiguration>> {
        override suspend fun emit(value: List<AudioPlaybackConfiguration>) {
            val copyMusicPackages = copyMusicPackages()
            val activeConfigs = configs.filter { isPlaybackActive(it) }
            activeConfigs.forEach { config ->
                val uid = getClientUid(config)
                val pkg = uidPackageCache.getOrLoad(uid) {
                    getPackageName(uid)
                }
                // Skips uids whose lookup failed or gave null.
                if (pkg.isNullOrEmpty()) return@forEach
                if (pkg in copyMusicPackages) {
                    // Recorded on every callback in which the package is active, so one play
                    // session can log several MUSIC_START events.
                    AppEventManager.addEvent(AppEvent.Type.MUSIC_START, pkg, System.currentTimeMillis())
                    StateMonitor.getInstance(appContext)
                        .checkState(StateMonitor.Type.AUDIO, true)
                    val job = jobMap[pkg]
                    // A collector starts only when none is stored or the stored one was cancelled;
                    // otherwise the stored job is kept.
                    if (job == null || job.isCancelled) {
                        jobMap[pkg] =
                            CoroutineScope(coroutineDispatcher).launch {
                                // The audio flow's upstream runs on the IO dispatcher while the
                                // state checks below run on coroutineDispatcher.
                                StateMonitor.getInstance(appContext).getAudioFlow(pkg)
                                    .flowOn(Dispatchers.IO)
                                    .collect { state ->
                                        val timestamp = System.currentTimeMillis()
                                        // A value below PLAYING reports a stop once per package,
                                        // guarded by pausedMap. Exactly PLAYING reports a resume
                                        // every time it is emitted and does not clear pausedMap.
                                        // Larger values do nothing.
                                        if (state < StateMonitor.PLAYING) {
                                            if (!pausedMap.contains(pkg)) {
                                                listener?.onPaused(pkg, timestamp)
                                                pausedMap[pkg] = false
                                            }
                                        } else if (state == StateMonitor.PLAYING) {
                                            listener?.onResumed(pkg, timestamp)
                                        }
                                    }
                            }
                    }
                }
            }
        }

    }
}
