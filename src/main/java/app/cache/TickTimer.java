package app.cache;

import android.os.CountDownTimer;

/**
 * android.os.CountDownTimer under the name LeDragFloatView uses: onTick every interval until
 * millisInFuture has passed, then onFinish.
 */
public abstract class TickTimer extends CountDownTimer {

  /**
   * Every caller passes false; no behaviour here depends on it.
   */
  public TickTimer(long millisInFuture, long countDownInterval, boolean enable) {
    super(millisInFuture, countDownInterval);
  }
}
