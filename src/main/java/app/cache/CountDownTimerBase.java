package app.cache;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onTick total times, one interval apart, then onFinish one interval after the last tick.
 * pause holds the next tick until resume; cancel stops it for good, without onFinish. Ticks run
 * on the main looper, whatever thread starts the timer.
 */
public abstract class CountDownTimerBase {
  public final int total;
  public final long interval;
  public int count;
  public boolean paused;
  public boolean cancelled;
  public final Handler handler = new Handler(Looper.getMainLooper());

  public final Runnable tick = new Runnable() {
    @Override
    public void run() {
      if (cancelled || paused) return;
      if (count >= total) {
        cancelled = true;
        onFinish();
        return;
      }
      onTick(++count);
      // onTick may have paused or cancelled the timer.
      if (!cancelled && !paused) handler.postDelayed(this, interval);
    }
  };

  /**
   * Callers pass true (LoginOutManager) or false (QueryBiz); no behaviour here depends on it.
   */
  public CountDownTimerBase(int total, long interval, boolean enable) {
    this.total = total;
    this.interval = interval;
  }

  /**
   * index counts the ticks from 1.
   */
  public abstract void onTick(int index);

  public abstract void onFinish();

  public void start() {
    handler.removeCallbacks(tick);
    count = 0;
    paused = false;
    cancelled = false;
    handler.postDelayed(tick, interval);
  }

  public void cancel() {
    cancelled = true;
    handler.removeCallbacks(tick);
  }

  public void pause() {
    paused = true;
    handler.removeCallbacks(tick);
  }

  public void resume() {
    if (!paused || cancelled) return;
    paused = false;
    handler.postDelayed(tick, interval);
  }
}
