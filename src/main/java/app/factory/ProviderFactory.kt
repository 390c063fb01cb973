package app.factory

import events.dao.DelayDao
import events.dao.EventDao
import events.dao.MinorsModeDao
import fileutil.FileUtil

/**
 * Returns the database store (DAO) of the type asked for.
 */
object ProviderFactory {
    fun <T> create(type: Class<T>): T = type.cast(
        when (type) {
            EventDao::class.java -> FileUtil.getDefaultStore()
            MinorsModeDao::class.java -> FileUtil.getAppEventStore()
            DelayDao::class.java -> FileUtil.getConfigStore()
            else -> throw IllegalArgumentException("no store for $type")
        }
    )
}
