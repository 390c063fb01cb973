package scene

import app.crypto.SessionState
import androidx.work.impl.StartStopToken
import androidx.work.impl.model.WorkGenerationalId
import java.util.concurrent.ConcurrentHashMap

/**
 * Stores [StartStopToken]s keyed by work id and [SessionState]s keyed by session id.
 *
 * This is a thread safe object.
 */
class SessionStore(mode: Int) {

    /**
     * One map holds both kinds of entry: WorkGenerationalId keys mapped to StartStopToken and session ids mapped to
     * SessionState. The casts below rely on each key kind only ever going with its own value type.
     */
    private val entries: MutableMap<Any, Any>
    private val lock: Any = Any()

    init {
        // Mode 1 selects a ConcurrentHashMap; any other mode a plain map. Every access below still
        // holds the lock.
        entries = when (mode) {
            1 -> ConcurrentHashMap<Any, Any>()
            else -> mutableMapOf<Any, Any>()
        }
    }

    /**
     * Returns a [StartStopToken] or creates one and persists it in-memory.
     *
     * @param id the work id
     * @return A [StartStopToken]
     */
    fun tokenFor(id: WorkGenerationalId): StartStopToken {
        synchronized(lock) {
            // A repeated call with an equal id returns the first stored record.
            return entries.getOrPut(id) { StartStopToken(id) } as StartStopToken
        }
    }

    /**
     * Checks if a [StartStopToken] exists for [id].
     *
     * @param id the work id
     * @return `true` if a record exists.
     */
    fun contains(id: WorkGenerationalId): Boolean {
        synchronized(lock) {
            return entries.containsKey(id)
        }
    }

    /**
     * Removes a [StartStopToken] for [id].
     *
     * @param id the work id
     * @return the removed [StartStopToken]
     */
    fun remove(id: WorkGenerationalId): StartStopToken? {
        synchronized(lock) {
            return entries.remove(id) as StartStopToken?
        }
    }

    /**
     * Removes all records whose id belongs to [workSpecId].
     *
     * @param workSpecId the work spec id
     * @return List of removed records
     */
    fun remove(workSpecId: String): MutableList<Any> {
        synchronized(lock) {
            // Keys are cast to WorkGenerationalId, so this assumes no session entry is stored at this point.
            val matchingKeys = entries.entries.filter { (it.key as WorkGenerationalId).workSpecId == workSpecId }
            val result = matchingKeys.map { it.value }
            // Matches are collected first, so entries are only removed after iteration is done.
            matchingKeys.forEach { entries.remove(it.key) }
            return result.toMutableList()
        }
    }

    fun clear(){
        synchronized(lock) {
            entries.clear()
        }
    }

    fun put(state: SessionState){
        synchronized(lock) {
            entries[state.sessionId] = state
        }
    }

    /**
     * Removes the state only when the stored one is the same object.
     */
    fun removeIfSame(state: SessionState){
        synchronized(lock) {
            // A newer state stored under the same session id is left in place.
            if (entries[state.sessionId] === state)
                entries.remove(state.sessionId)
        }
    }

    fun getCommonSceneState(): SessionState?{
        synchronized(lock) {
            // Null when no state was stored under this fixed session id.
            return entries["melrelio_common_scene"] as SessionState?
        }
    }
}
