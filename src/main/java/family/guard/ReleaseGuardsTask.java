/*
 * Queued by destroy so that every guard is released on the guard thread after any task already
 * running there has finished.
 */
package family.guard;

final class ReleaseGuardsTask implements Runnable {
    final GuardController controller;

    ReleaseGuardsTask(GuardController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        GuardController.releaseAll(controller);
    }
}
