/*
 * Holds a single value from a supplier and reuses it until ttlMillis has passed since it was
 * loaded. Every read and write is guarded by one ReentrantLock.
 */
package app.cache

import android.util.Log
import app.apkinfo.Logger
import java.util.concurrent.locks.ReentrantLock

class LockedValueCache<T : Any?>(private val name: String, ttlMillis: Long) {
	private val ttlMillis: Long
	private val lock: ReentrantLock
	private var value: T? = null
	private var loadedAt: Long = 0

	init {
		lock = ReentrantLock()
		this.ttlMillis = if (ttlMillis < 0) -1 else ttlMillis
	}

	// True when the cached value is missing or expired and has to be loaded.
	private val needsLoad: Boolean
		private get() {
			// -1 stands for any negative ttl, so the supplier runs on every get.
			if (ttlMillis == -1L) return true
			lock.lock()
			try {
				val now = System.currentTimeMillis()
				if (value != null && loadedAt > 0 && now - loadedAt < ttlMillis) {
					return false
				}
				return true
			} finally {
				lock.unlock()
			}
		}


	private fun log(s: String) {
		Logger.log("LockedCache", "$name - $s")
	}

	operator fun get(supplier: () -> T): T? {
		lock.lock()
		try {
			if (needsLoad) {
				// The lock is reentrant, so this second acquire by the same thread succeeds and is
				// balanced by the unlock below.
				lock.lock()
				try {
					if (needsLoad) {
						log("load new value")
						val newValue: T?
						newValue = try {
							supplier()
						} catch (t: Throwable) {
							null
						}
						// A null or failed load keeps the previous value and timestamp, so an
						// expired value can still be returned.
						if (newValue != null) {
							log("write cache value")
							Log.d("LockedCache", "PerfMon write")
							value = newValue
							loadedAt = System.currentTimeMillis()
						}
					}
				} finally {
					lock.unlock()
				}
			}
			log("read cache value")
			return value
		} finally {
			lock.unlock()
		}
	}

	fun invalidate() {
		lock.lock()
		try {
			log("invalidate value")
			value = null
			loadedAt = 0
		} finally {
			lock.unlock()
		}
	}
}
