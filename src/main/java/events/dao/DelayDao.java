package events.dao;

/**
 * The app_delay writes, implemented by AppDelayDao.
 */
public interface DelayDao {
    void deleteAll();
}
