package format;

import app.apkinfo.Logger;

/**
 * Run as the last job of the app's start, it logs that the modules are up, with the start's flag
 * (written in hex).
 */
public final class InitModulesDoneLogger implements Runnable {
    public final int value;

    public InitModulesDoneLogger(int value) {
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
