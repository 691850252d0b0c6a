package app.cache;

import java.util.concurrent.ExecutorService;

public class TaskExecutor {
  public static TaskExecutor instance = null;
  public static ExecutorService executor;

  /**
   * Lazily creates the singleton. The shared executor is only created through this path.
   */
  public static TaskExecutor getInstance() {
    if(instance == null) {
      synchronized (TaskExecutor.class) {
        if(instance == null) {
          instance = new TaskExecutor();

        }
        initExecutor();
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
   * A null priority becomes NORMAL. A null runnable, or no executor yet, drops the task without
   * notice.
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
