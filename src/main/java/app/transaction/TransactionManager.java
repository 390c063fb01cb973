package app.transaction;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the transaction-code names of the AIDL interfaces the app serves, one map per interface.
 */
public final class TransactionManager {
    private static final ConcurrentHashMap<String, TransactionCodeMap> maps = new ConcurrentHashMap<>();

    /** Starts from no maps; a map is read from an interface's stub when it is first needed. */
    public static void init() {
        maps.clear();
    }
}
