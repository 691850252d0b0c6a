/*
 * Reports logout success, with an empty message, to the task's listener.
 */
package app.floatball;

public class LogoutCompleteRunnable implements Runnable {
    public final LogoutTask task;

    public LogoutCompleteRunnable(LogoutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.onFinished(true, "");
    }
}
