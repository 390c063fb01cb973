/*
 * Caches one loaded value per key for a fixed number of milliseconds. Each key is loaded while
 * holding a lock on its own entry, so callers asking for the same key at once share a single load.
 * getOrLoad finds or inserts the entry, reloads it if it is invalid, then removes every invalid
 * entry from the map.
 */
package app.cache

import app.apkinfo.Logger
import java.util.concurrent.ConcurrentHashMap

class LockedMapCache<K : Any?, V : Any?>(private val name: String, ttl: Long) {
	private val entries: MutableMap<K, CacheEntry> = ConcurrentHashMap()
	private val ttlMillis: Long

	private val ttl: Long
		get() = if (ttlMillis < 0) -1 else ttlMillis


	init {
		ttlMillis = if (ttl < 0) -1 else ttl
	}

	private fun log(message: String) {
		Logger.log("LockedCache", "$name - $message")
	}

	fun getOrLoad(key: K, loader: (K) -> V): V? {
		log("getCacheOrLoad: $key")
		var entry = entries[key]
		if (entry == null) {
			entry = CacheEntry()
			// putIfAbsent makes a thread that loses the insert race use the winner's entry, so
			// both threads lock the same object.
			val existing = entries.putIfAbsent(key, entry)
			if (existing != null) entry = existing
		}
		synchronized(entry!!) {
			if (!entry.isValid) {
				log("getCacheOrLoad: reload $key")
				val loaded =
					try {
						loader(key)
					} catch (t: Throwable) {
						// A failed load is stored as null, which leaves the entry invalid, so the
						// sweep below removes it.
						null
					}
				entry.setValue(loaded)
				log("getCacheOrLoad: reload end")
			}
		}
		val invalid = LinkedHashMap<K, CacheEntry?>()
		for ((entryKey, value) in entries) {
			if (!value.isValid) {
				invalid[entryKey] = value
			}
		}
		for ((staleKey) in invalid) {
			entries.remove(staleKey)
		}
		log("getCacheOrLoad: end " + entry.getValue())
		return entry.getValue()
	}

	fun clear() {
		entries.clear()
	}



	inner class CacheEntry {
		private var value: V? = null
		private var loadedAt: Long = 0

		val isValid: Boolean
			get() {
				// With a negative ttl no entry is ever valid, so every call reloads and the sweep
				// then drops the entry.
				if (ttl < 0) return false
				val diff = System.currentTimeMillis() - loadedAt
				// With ttl 5000 and loadedAt 1000, a call at 4000 gives diff 3000 and the entry is
				// valid. A call at 7000 gives 6000 and the entry reloads.
				return value != null && diff < ttl && diff >= 0
			}

		fun getValue(): V? {
			return value
		}

		fun setValue(value: V?) {
			this.value = value
			loadedAt = if (value == null) 0 else System.currentTimeMillis()
		}
	}
}
