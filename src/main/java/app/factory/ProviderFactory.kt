/*
 * Hands out the DAO for a requested class, taken from DaoProvider. Matching is by exact class
 * equality, so a subclass or any other type throws IllegalArgumentException; cast checks the
 * result's type at runtime.
 */
package app.factory

import events.dao.DelayDao
import events.dao.EventDao
import events.dao.MinorsModeDao
import database.DaoProvider

/**
 * Returns the database store (DAO) of the type asked for.
 */
object ProviderFactory {
    fun <T> create(type: Class<T>): T = type.cast(
        when (type) {
            EventDao::class.java -> DaoProvider.getEventDao()
            MinorsModeDao::class.java -> DaoProvider.getMinorsModeDao()
            DelayDao::class.java -> DaoProvider.getDelayDao()
            else -> throw IllegalArgumentException("no store for $type")
        }
    )
}
