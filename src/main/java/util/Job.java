package util;

import crypto.SceneCrypto;

/**
 * The project's merged runnable: kind 2 releases a SceneCrypto when its lifetime ends.
 */
public final class Job implements Runnable {
    private final int kind;
    private final Object target;

    public Job(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 2) {
            SceneCrypto.release((SceneCrypto) target);
        }
    }
}
