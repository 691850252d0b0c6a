/*
 * Runs tasks on a thread pool whose queue orders waiting PriorityTasks by priority, then by
 * submission sequence. execute stamps each PriorityTask from one global counter before queuing,
 * and the comparator sorts by the Priority enum's ordinal, so the constant declared first runs
 * first. Tasks wait in the queue only while all core threads are busy. The PriorityBlockingQueue
 * is unbounded, so the executor never adds threads beyond the core size.
 */
package app.cache;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PriorityThreadPool extends ThreadPoolExecutor {

  public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

  /**
   * With 4 CPUs this gives 6 core threads and a maximum of 10.
   */
  public static final int CORE_POOL_SIZE = CPU_COUNT + 2;

  public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 2;


  // 控制同一优先级的顺序执行
  public static final AtomicLong SEQUENCE = new AtomicLong(0);

  public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    public Thread newThread(Runnable r) {
      return new Thread(r, "工作线程" + threadNumber.getAndIncrement());
    }
  };

  public static final Comparator<Runnable> PRIORITY_COMPARATOR =
    new Comparator<Runnable>() {
      public int compare(Runnable o1, Runnable o2) {
        int result = 0;
        // A pair involving a plain Runnable compares as equal, so such items get no set order.
        if (o1 instanceof PriorityTask && o2 instanceof PriorityTask) {
          PriorityTask first = (PriorityTask) o1;
          PriorityTask second = (PriorityTask) o2;
          // A lower ordinal sorts first.
          result = first.priority.ordinal() - second.priority.ordinal();
          if (result == 0) {
            // The long difference is cast to int; with one counter, e.g. sequence 7 sorts before
            // 9.
            result = (int) (first.sequence - second.sequence);
          }
        }

        return result;
      }
    };

  public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                               TimeUnit unit,
                               BlockingQueue<Runnable> workQueue, ThreadFactory factory) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, factory);

  }


  public PriorityThreadPool(int corePoolSize) {
    // The one-second keep-alive applies only to threads above the core size; 50 is the queue's
    // initial capacity, not a limit.
    this(corePoolSize, MAX_POOL_SIZE, 1, TimeUnit.SECONDS
      , new PriorityBlockingQueue<Runnable>(50, PRIORITY_COMPARATOR), THREAD_FACTORY);
  }

  public PriorityThreadPool() {
    this(CORE_POOL_SIZE);
  }


  @Override
  public void execute(Runnable command) {
    if (command instanceof PriorityTask) {
      PriorityTask task = (PriorityTask) command;
      // Stamped before super.execute, because the queue compares tasks when they are inserted.
      task.sequence = SEQUENCE.getAndIncrement();
    }
    super.execute(command);
  }
}
