package fileutil

import database.DatabaseHolder
import events.dao.DelayDao
import events.dao.EventDao
import events.dao.MinorsModeDao

/**
 * Hands out the stores (DAOs) of the database that DatabaseHolder opened.
 */
object FileUtil {
    /** Read by GuardServiceApp only to load this class. */
    @JvmField
    val instance: FileUtil = this

    private val database
        get() = DatabaseHolder.Instance.get().database

    /** app_event_table, used by AppEventManager. */
    fun getDefaultStore(): EventDao = database.usageDao

    /** minors_mode_event_table, used by MinorsModeEventManager. */
    fun getAppEventStore(): MinorsModeDao = database.minorsEventDao

    /** app_delay. */
    fun getConfigStore(): DelayDao = database.settingDao
}
