/*
 * Drives CountDownTimerBase and TickTimer on Robolectric's paused main looper, advancing its clock
 * with idleFor and logging each callback to calls.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {
  final List<String> calls = new ArrayList<>();

  void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void countDownTicksPausesAndFinishes() {
    // Three ticks 1000 ms apart. Traced: 1000 ms after start gives tick 1, and the pause holds it
    // through 5000 ms. Then 2000 ms after resume gives ticks 2 and 3, and finish comes within the
    // 6000 ms after that.
    CountDownTimerBase timer = new CountDownTimerBase(3, 1000, false) {
      @Override public void onTick(int index) { calls.add("tick " + index); }
      @Override public void onFinish() { calls.add("finish"); }
    };
    timer.start();
    idle(1000);
    timer.pause();
    idle(5000);
    assertEquals("[tick 1]", calls.toString());

    timer.resume();
    idle(2000);
    assertEquals("[tick 1, tick 2, tick 3]", calls.toString());
    idle(1000);
    idle(5000);
    assertEquals("[tick 1, tick 2, tick 3, finish]", calls.toString());

    calls.clear();
    // Started again after finishing, it counts from tick 1 again. Cancel then stops any further
    // tick.
    timer.start();
    idle(1000);
    timer.cancel();
    idle(5000);
    assertEquals("[tick 1]", calls.toString());
  }

  @Test
  public void tickTimerTicksThenFinishes() {
    // 300 ms at 100 ms intervals, so 1000 ms covers the ticks and the finish.
    new TickTimer(300, 100, false) {
      @Override public void onTick(long millisUntilFinished) { calls.add("tick"); }
      @Override public void onFinish() { calls.add("finish"); }
    }.start();
    idle(1000);
    assertEquals("finish", calls.get(calls.size() - 1));
    assertTrue(calls.size() > 1);
  }
}
