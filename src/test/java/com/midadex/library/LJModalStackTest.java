/*
 * Tests run LJModalStack and LJLoopRunUntilStop on their own prepared looper threads, which is how
 * the engine runs them. They record events in a synchronized list and check the order only after
 * the thread has ended. A shadow replaces the native stop check of LConditionIdleHandler with a
 * countdown.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The modal loops, each run on a looper thread of its own as the engine runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LJModalStackTest.ConditionShadow.class)
public class LJModalStackTest {
  @Implements(LConditionIdleHandler.class)
  public static class ConditionShadow {
    /**
     * Number of checks left before the shadow answers stop; with 3, the third call returns true.
     */
    static int checksUntilStop;
    @Implementation protected boolean nativeConditionStop(long id) {
      Calls.add("check", id);
      return --checksUntilStop <= 0;
    }
  }

  /**
   * Written on the looper thread and read on the test thread after join, so it is synchronized.
   */
  private final List<String> seen = Collections.synchronizedList(new java.util.ArrayList<>());

  @Before
  public void setUp() {
    Calls.reset();
  }

  /**
   * Looper.prepare has to run before any loop on this thread; "returned" marks that the body came
   * back, and join waits at most 10 s.
   */
  private void onLooperThread(Runnable body) throws InterruptedException {
    Thread thread = new Thread(() -> {
      Looper.prepare();
      body.run();
      seen.add("returned");
    });
    thread.start();
    thread.join(10000);
  }

  @Test
  public void continuousLoopBlocksUntilStopped() throws InterruptedException {
    onLooperThread(() -> {
      // The post is queued before ModalLoopRun blocks, so it runs inside the loop: 5 is on top and
      // 6 is not, SinglePumpModeOff leaves 5 on top, and ModalLoopStop lets ModalLoopRun return
      // with 5 gone.
      new Handler(Looper.myLooper()).post(() -> {
        seen.add("inside " + LJModalStack.IsOnTopOfStack(5) + " " + LJModalStack.IsOnTopOfStack(6));
        LJModalStack.SinglePumpModeOff();
        seen.add("still " + LJModalStack.IsOnTopOfStack(5));
        LJModalStack.ModalLoopStop();
      });
      LJModalStack.ModalLoopRun(5);
      seen.add("after " + LJModalStack.IsOnTopOfStack(5));
    });
    assertEquals(Arrays.asList("inside true false", "still true", "after false", "returned"), seen);
  }

  @Test
  public void singlePumpRunsPendingWorkOnce() throws InterruptedException {
    onLooperThread(() -> {
      // Work posted before SinglePump runs during that pump, and id 8 is still on top of the stack
      // afterwards.
      LJModalStack.SinglePumpModeOn(8);
      new Handler(Looper.myLooper()).post(() -> seen.add("work"));
      LJModalStack.SinglePump();
      seen.add("pumped " + LJModalStack.IsOnTopOfStack(8));
    });
    assertEquals(Arrays.asList("work", "pumped true", "returned"), seen);
  }

  @Test
  public void loopRunsUntilNativeConditionStops() throws InterruptedException {
    ConditionShadow.checksUntilStop = 3;
    final Handler[] handler = new Handler[1];
    Thread thread = new Thread(() -> {
      Looper.prepare();
      handler[0] = new Handler(Looper.myLooper());
      new LJLoopRunUntilStop().StartRun(12);
      seen.add("returned");
    });
    thread.start();
    // Empty posts every 10 ms keep giving the looper something to do while the stop condition is
    // checked; polling ends once "returned" appears or posting throws.
    for (int i = 0; i < 500 && seen.isEmpty(); i++) {
      Thread.sleep(10);
      try {
        if (handler[0] != null) handler[0].post(() -> { });
      } catch (IllegalStateException loopEnded) {
        break;
      }
    }
    thread.join(1000);
    assertEquals(Arrays.asList("returned"), seen);
    // Exactly three checks with id 12 are expected, matching checksUntilStop of 3.
    assertEquals(Arrays.asList("check 12", "check 12", "check 12"), Calls.log);
  }
}
