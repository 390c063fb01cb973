package database

import events.dao.DelayDao
import events.dao.EventDao
import events.dao.MinorsModeDao

/**
 * Hands out the stores (DAOs) of the database that DatabaseHolder opened.
 */
object DaoProvider {
    /** Read by GuardServiceApp only to load this class. */
    @JvmField
    val instance: DaoProvider = this

    private val database
        get() = DatabaseHolder.Instance.get().database

    /** app_event_table, used by AppEventManager. */
    fun getEventDao(): EventDao = database.usageDao

    /** minors_mode_event_table, used by MinorsModeEventManager. */
    fun getMinorsModeDao(): MinorsModeDao = database.minorsEventDao

    /** app_delay. */
    fun getDelayDao(): DelayDao = database.settingDao
}
