/**
 * Runnable that performs one scheduled action for a BillboardCanvas. schedule records the target
 * and argument and sets action 1. run then either ticks the target's animations (argument -1,
 * after clearing the owner's idle worker) or passes the argument to the target's timer handler.
 * Until schedule is called, target is null and run does nothing.
 */
final class ActionRunner implements Runnable
{
    private int action;
    private BillboardCanvas target;
    private int argument;
    private final BillboardCanvas owner;
    
    ActionRunner(final BillboardCanvas owner) {
        this.owner = owner;
        this.action = 0;
        this.target = null;
        this.argument = -1;
    }
    
    public final void schedule(final BillboardCanvas target, final int argument) {
        this.action = 1;
        this.target = target;
        this.argument = argument;
    }
    
    public final void run() {
        if (this.target == null) {
            return;
        }
        switch (this.action) {
            case 1: {
                if (this.argument == -1) {
                    // Clears the owner's idle worker while holding this runner's lock, before
                    // ticking animations.
                    synchronized (this) {
                        BillboardCanvas.clearIdleWorker(this.owner, null);
                    }
                    this.target.animate();
                    break;
                }
                this.target.handleTimer(this.argument);
                break;
            }
        }
    }
}
