/*
 * Lazily creates one shared TaskExecutor with double-checked locking and hands runnables to a
 * single PriorityThreadPool as PriorityTasks.
 */
package app.cache;

import java.util.concurrent.ExecutorService;

public class TaskExecutor {
  public static volatile TaskExecutor instance = null;
  public static volatile ExecutorService executor;

  public static TaskExecutor getInstance() {
    if(instance == null) {
      synchronized (TaskExecutor.class) {
        if(instance == null) {
          // The executor exists before another thread can see the instance.
          initExecutor();
          instance = new TaskExecutor();

        }
      }
    }
    return instance;
  }

  public static void initExecutor() {
    if(executor == null) {
      executor = new PriorityThreadPool();
    }
  }

  /**
   * A null priority becomes NORMAL; a null runnable is ignored without error.
   */
  public void execute(Priority priority, Runnable runnable){
    if(priority == null) {
      priority = Priority.NORMAL;
    }

    if(runnable != null && executor != null){
      executor.execute(new PriorityTask(priority, runnable));
    }
  }

}
