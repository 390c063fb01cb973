/*
 * Registers itself with the game status manager when the first listener arrives and unregisters
 * when the last one leaves. Each event is logged, wrapped in one GameStatus and passed to every
 * listener. Holder gives one process-wide instance that holds the application context.
 */
package game;

import android.content.Context;

import com.oplus.games.OplusGameStatusManager;

import java.util.concurrent.CopyOnWriteArrayList;

import app.apkinfo.Logger;

/**
 * Observes the device's game-round status while it has listeners, and hands each event on to them.
 */
public final class GameStatusMonitor implements OplusGameStatusManager.OnGameStatusObserver {
    private static final String TAG = "GameStatusMonitor";
    private final Context context;
    private final CopyOnWriteArrayList<GameStatusListener> listeners = new CopyOnWriteArrayList<>();

    private GameStatusMonitor(Context context) {
        this.context = context;
    }

    public synchronized void addListener(GameStatusListener listener) {
        // The observer is registered only on the move from no listeners to one; both methods are
        // synchronized, so that check and the add cannot interleave.
        if (listeners.isEmpty()) {
            OplusGameStatusManager.getInstance().registerGameStatusObserver(context, this);
        }
        listeners.addIfAbsent(listener);
    }

    public synchronized void removeListener(GameStatusListener listener) {
        listeners.remove(listener);
        // Unregistering also runs when the list is already empty and the removed listener was
        // never added.
        if (listeners.isEmpty()) {
            OplusGameStatusManager.getInstance().unregisterGameStatusObserver(context, this);
        }
    }

    @Override
    public void onGameStatusChanged(String packageName, String status) {
        Logger.debug(TAG, "onGameStatusChanged " + packageName + ", " + status);
        GameStatus gameStatus = new GameStatus(packageName, status);
        // Every listener receives the same GameStatus object.
        for (GameStatusListener listener : listeners) {
            listener.onGameStatusChange(gameStatus);
        }
    }

    public static final class Holder {
        private static GameStatusMonitor instance;

        private Holder() {
        }

        public static synchronized GameStatusMonitor getInstance(Context context) {
            if (instance == null) {
                instance = new GameStatusMonitor(context.getApplicationContext());
            }
            return instance;
        }
    }
}
