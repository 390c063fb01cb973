package app.cache

import app.apkinfo.Logger
import java.util.concurrent.ConcurrentHashMap

class LockedMapCache<K : Any?, V : Any?>(private val name: String, ttl: Long) {
	private val entries: MutableMap<K, CacheEntry> = ConcurrentHashMap()
	private val ttlMillis: Long

	private val ttl: Long
		get() = if (ttlMillis < 0) -1 else ttlMillis


	init {
		// A negative TTL makes every entry invalid, so every call runs the loader.
		ttlMillis = if (ttl < 0) -1 else ttl
	}

	private fun log(message: String) {
		Logger.log("LockedCache", "$name - $message")
	}

	fun getOrLoad(key: K, loader: (K) -> V): V? {
		log("getCacheOrLoad: $key")
		var e = entries[key]
		if (e == null) {
			e = CacheEntry()
			// putIfAbsent gives racing callers the same entry, so loads of one key run one at a
			// time under its monitor.
			val exists = entries.putIfAbsent(key, e)
			if (exists != null) e = exists
		}
		synchronized(e!!) {
			if (!e.isValid) {
				log("getCacheOrLoad: reload $key")
				val v =
					try {
						loader(key)
					} catch (t: Throwable) {
						null
					}
				e.setValue(v)
				log("getCacheOrLoad: reload end")
			}
		}
		// Each call removes every expired or null-valued entry, including this key's entry if the
		// loader gave null.
		val invalid = LinkedHashMap<K, CacheEntry?>()
		for ((entryKey, value) in entries) {
			if (!value.isValid) {
				invalid[entryKey] = value
			}
		}
		for ((staleKey) in invalid) {
			entries.remove(staleKey)
		}
		log("getCacheOrLoad: end " + e.getValue())
		return e.getValue()
	}

	fun clear() {
		entries.clear()
	}



	inner class CacheEntry {
		private var value: V? = null
		private var loadedAt: Long = 0

		val isValid: Boolean
			get() {
				if (ttl < 0) return false
				val diff = System.currentTimeMillis() - loadedAt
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
