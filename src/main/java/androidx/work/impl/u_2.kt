package androidx.work.impl

import app.crypto.SessionState
import androidx.work.impl.model.WorkGenerationalId
import java.util.concurrent.ConcurrentHashMap

/**
 * Stores [t_2]s keyed by work id and [SessionState]s keyed by session id.
 *
 * This is a thread safe object.
 */
class u_2(mode: Int) {

    /**
     * One map holds both kinds of entry: WorkGenerationalId keys mapped to t_2 and session ids mapped to
     * SessionState. The casts below rely on each key kind only ever going with its own value type.
     */
    private val b: MutableMap<Any, Any>
    private val a: Any = Any()

    init {
        // Mode 1 selects a ConcurrentHashMap; any other mode a plain map. Every access below still
        // holds lock a.
        b = when (mode) {
            1 -> ConcurrentHashMap<Any, Any>()
            else -> mutableMapOf<Any, Any>()
        }
    }

    /**
     * Returns a [t_2] or creates one and persists it in-memory.
     *
     * @param id the work id
     * @return A [t_2]
     */
    fun h(id: WorkGenerationalId): t_2 {
        synchronized(a) {
            // A repeated call with an equal id returns the first stored record.
            return b.getOrPut(id) { t_2(id) } as t_2
        }
    }

    /**
     * Checks if a [t_2] exists for [id].
     *
     * @param id the work id
     * @return `true` if a record exists.
     */
    fun c(id: WorkGenerationalId): Boolean {
        synchronized(a) {
            return b.containsKey(id)
        }
    }

    /**
     * Removes a [t_2] for [id].
     *
     * @param id the work id
     * @return the removed [t_2]
     */
    fun e(id: WorkGenerationalId): t_2? {
        synchronized(a) {
            return b.remove(id) as t_2?
        }
    }

    /**
     * Removes all records whose id belongs to [workSpecId].
     *
     * @param workSpecId the work spec id
     * @return List of removed records
     */
    fun f(workSpecId: String): MutableList<Any> {
        synchronized(a) {
            // Keys are cast to WorkGenerationalId, so this assumes no session entry is stored at this point.
            val matchingKeys = b.entries.filter { (it.key as WorkGenerationalId).workSpecId == workSpecId }
            val result = matchingKeys.map { it.value }
            // Matches are collected first, so entries are only removed after iteration is done.
            matchingKeys.forEach { b.remove(it.key) }
            return result.toMutableList()
        }
    }

    fun b(){
        synchronized(a) {
            b.clear()
        }
    }

    fun a(state: SessionState){
        synchronized(a) {
            b[state.sessionId] = state
        }
    }

    /**
     * Removes the state only when the stored one is the same object.
     */
    fun g(state: SessionState){
        synchronized(a) {
            // A newer state stored under the same session id is left in place.
            if (b[state.sessionId] === state)
                b.remove(state.sessionId)
        }
    }

    fun d(): SessionState?{
        synchronized(a) {
            // Null when no state was stored under this fixed session id.
            return b["melrelio_common_scene"] as SessionState?
        }
    }
}
