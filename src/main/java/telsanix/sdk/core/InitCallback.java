/*
 * Runs on the main thread after InitTask finishes, sending the SDK initialization analytics event.
 */
package telsanix.sdk.core;

public class InitCallback implements Runnable {
    public final InitTask task;

    public InitCallback(InitTask initTask) {
        this.task = initTask;
    }

    @Override
    public void run() {
        task.sdk.sendInitEvent(task.context);
    }
}
