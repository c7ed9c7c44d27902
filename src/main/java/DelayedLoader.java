/**
 * Thread that sleeps delayMs and then, unless cancel() was called, hands screen and index to a new
 * ActionRunner built on owner and starts it on another thread; an interrupted sleep ends the wait
 * early, and app is not stored.
 */
final class DelayedLoader extends Thread {

    private volatile boolean cancelled;
    private BillboardCanvas screen;
    private int index;
    private int delayMs;
    private final BillboardCanvas owner;

    DelayedLoader(BillboardCanvas owner, Billboard app, BillboardCanvas screen, int index, int delayMs) {
        this.owner = owner;
        this.screen = screen;
        this.index = index;
        this.delayMs = delayMs;
        cancelled = false;
    }

    public final void cancel() {
        cancelled = true;
    }

    public final void run() {
        try {
            sleep(delayMs);
        } catch (Exception e) {
        }

        if (!cancelled) {
            ActionRunner runner = new ActionRunner(owner);
            runner.schedule(screen, index);
            new Thread(runner).start();
        }
    }
}
