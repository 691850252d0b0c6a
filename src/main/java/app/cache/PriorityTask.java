/*
 * Wraps a runnable with a priority, NORMAL when given null, and a sequence number that the pool
 * stamps so tasks of equal priority keep submission order.
 */
package app.cache;

public class PriorityTask implements Runnable {
    public final Priority priority;
    public final Runnable runnable;
    public long sequence;

    public PriorityTask(Priority priority, Runnable runnable) {
        this.priority = priority == null ? Priority.NORMAL : priority;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        runnable.run();
    }
}
