package game;

/**
 * Hears the game-round events GameStatusMonitor receives from the device.
 */
public interface GameStatusListener {
    void onGameStatusChange(GameStatus gameStatus);
}
