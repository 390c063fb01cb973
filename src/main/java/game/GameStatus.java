package game;

/**
 * One game-round event from the device: the game's package and the round status it reported.
 */
public final class GameStatus {
    private final String packageName;
    private final String status;

    public GameStatus(String packageName, String status) {
        this.packageName = packageName;
        this.status = status;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "GameStatus{" + packageName + ", " + status + "}";
    }
}
