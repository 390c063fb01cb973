// Stand-in for the OEM game service's round-status source: the device reports the start and stop of
// each game round, with the game's package, to every registered observer. A run reports a round
// with notifyGameStatus, as the device would.
package com.oplus.games;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public final class OplusGameStatusManager {
    public static final String STATUS_ROUND_START = "round_start";
    public static final String STATUS_ROUND_STOP = "round_stop";

    private static final OplusGameStatusManager INSTANCE = new OplusGameStatusManager();
    private final CopyOnWriteArrayList<OnGameStatusObserver> observers = new CopyOnWriteArrayList<>();

    public interface OnGameStatusObserver {
        void onGameStatusChanged(String packageName, String status);
    }

    private OplusGameStatusManager() {
    }

    public static OplusGameStatusManager getInstance() {
        return INSTANCE;
    }

    public boolean registerGameStatusObserver(Context context, OnGameStatusObserver observer) {
        return observer != null && observers.addIfAbsent(observer);
    }

    public boolean unregisterGameStatusObserver(Context context, OnGameStatusObserver observer) {
        return observers.remove(observer);
    }

    /** What the device does when a game round starts or stops. */
    public void notifyGameStatus(String packageName, String status) {
        for (OnGameStatusObserver observer : observers) {
            observer.onGameStatusChanged(packageName, status);
        }
    }
}
