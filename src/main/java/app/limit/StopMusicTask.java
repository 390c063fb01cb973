/*
 * A Runnable that stops one package's music through MediaWatcher, for posting to a handler or
 * executor.
 */
package app.limit;

/**
 * Every kind does the same work: MediaWatcher is initialized, then the music of packageName is
 * stopped.
 */
public final class StopMusicTask implements Runnable {
    public final int kind;
    public final String packageName;
    
    public StopMusicTask(final String packageName, final int kind) {
        this.kind = kind;
        this.packageName = packageName;
    }
    
    @Override
    public final void run() {
        // Kinds outside 0 to 2 fall to default, so any int is accepted without error.
        switch (kind) {
            default: {
                // Reading the field makes MediaWatcher initialize first.
                final int initMarker = MediaWatcher.initMarker;
                // packageName is passed exactly as stored; nothing here checks it for null or
                // emptiness.
                MediaWatcher.stopMusicOfPackage(packageName);
                return;
            }
            case 0: {
                final int initMarker = MediaWatcher.initMarker;
                MediaWatcher.stopMusicOfPackage(packageName);
                return;
            }
            case 1: {
                final int initMarker = MediaWatcher.initMarker;
                MediaWatcher.stopMusicOfPackage(packageName);
                return;
            }
            case 2: {
                final int initMarker = MediaWatcher.initMarker;
                MediaWatcher.stopMusicOfPackage(packageName);
                return;
            }
        }
    }
}
