package format;

import app.apkinfo.Logger;

/**
 * Formats a value as hex. Run as the last job of the app's start, it logs that the modules are up,
 * with the start's flag.
 */
public final class HexFormatter implements Runnable {
    public final int value;

    public HexFormatter(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "0x" + Integer.toHexString(value);
    }

    @Override
    public final void run() {
        Logger.info("GuardServiceApp", "initModules done, flag " + this);
    }
}
