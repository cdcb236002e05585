/*
 * Checks that timer tasks, runnables posted to a view and the queued-notify handlers each pass
 * their stored values to their native entry point. Robolectric shadows replace every native method
 * with one that appends a name and the arguments to the shared Calls log. Each test then drives
 * the main looper and compares that log with the exact expected order. Calls.reset in setUp clears
 * the log that the tests share.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/** Timers and work posted to the UI thread hand their values to native code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LJPostedWorkTest.TimerShadow.class, LJPostedWorkTest.NonWindowShadow.class,
    LJPostedWorkTest.CallbackShadow.class, LJPostedWorkTest.CommandShadow.class,
    LJPostedWorkTest.MessageShadow.class, LJPostedWorkTest.SizeShadow.class,
    LJPostedWorkTest.NotifyShadow.class, LJPostedWorkTest.DataShadow.class,
    LJPostedWorkTest.PurchasesShadow.class})
public class LJPostedWorkTest {
  // Each shadow records its call as a name followed by the arguments, so "timer 3 4" means
  // HdlTimer got 3 and 4.
  @Implements(LJNativeTimerTask.class)
  public static class TimerShadow {
    @Implementation protected void HdlTimer(long timer, int id) { Calls.add("timer", timer, id); }
  }

  @Implements(LJNativeTimerTaskNonWindow.class)
  public static class NonWindowShadow {
    @Implementation protected void HdlTimer(long timer, int id) { Calls.add("nonWindow", timer, id); }
  }

  @Implements(LJNativeTimerCallbackTask.class)
  public static class CallbackShadow {
    /**
     * Unlike the two view-bound timers, the callback task passes two longs, its second value going
     * where the others pass an int id.
     */
    @Implementation protected void HdlTimer(long timer, long window) { Calls.add("callback", timer, window); }
  }

  @Implements(LJPostCommand.class)
  public static class CommandShadow {
    @Implementation protected void HdlPostCommand(long view, int a, int b) { Calls.add("command", view, a, b); }
  }

  @Implements(LJPostMessageRunnable.class)
  public static class MessageShadow {
    @Implementation protected void HdlInterWinMessage(long view, int id, long a, long b) { Calls.add("message", view, id, a, b); }
  }

  @Implements(LJSizeChangedRunnable.class)
  public static class SizeShadow {
    @Implementation protected void HdlSizeChanged(long w, int x, int y, int ox, int oy) { Calls.add("size", w, x, y, ox, oy); }
  }

  @Implements(LJThreadQueuedNotifyHandler.class)
  public static class NotifyShadow {
    @Implementation protected void nativeHandleMessage(long notify) { Calls.add("notify", notify); }
  }

  @Implements(LJQueuedNotifyDataHandler.class)
  public static class DataShadow {
    /**
     * Only the message's what field is logged, so the test can tell which message the data handler
     * forwarded.
     */
    @Implementation protected void nativeHandleMessage(long notify, Object msg) { Calls.add("data", notify, ((Message) msg).what); }
  }

  @Implements(LJPurchasesGUIUpdateRunnable.class)
  public static class PurchasesShadow {
    @Implementation protected void nativePurchasesGUIUpdate() { Calls.add("purchases"); }
  }

  private View view;

  @Before
  public void setUp() {
    Calls.reset();
    // The view is attached to a started activity, so view.post queues work on the main looper that
    // idle() drains.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    view = new View(activity);
    activity.setContentView(view);
  }

  private static void idle() {
    // Runs only tasks already due; a postDelayed task stays queued until the clock is advanced.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void timersFireUntilDestroyed() {
    LJNativeTimerTask timer = new LJNativeTimerTask(view, 3, 4, 100);
    LJNativeTimerTaskNonWindow nonWindow = new LJNativeTimerTaskNonWindow(view, 5, 6, 100);
    view.postDelayed(timer, 100);
    // Running the non-window task directly logs it first, before the delayed timer fires when the
    // clock moves 100 ms at the idleFor call.
    nonWindow.run();
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    // After Destroy, running either task again must log nothing, since the expected list holds one
    // entry for each.
    timer.Destroy();
    nonWindow.Destroy();
    timer.run();
    nonWindow.run();
    // This task is built without a view and run directly, so it logs at once.
    new LJNativeTimerCallbackTask(7, 8, 100).run();
    assertEquals(Arrays.asList("nonWindow 5 6", "timer 3 4", "callback 7 8"), Calls.log);
  }

  @Test
  public void postedRunnablesAndHandlersReachNative() {
    view.post(new LJPostCommand(1, 2, 3));
    view.post(new LJPostMessageRunnable(4, 5, 6, 7));
    view.post(new LJSizeChangedRunnable(8, 10, 20, 1, 2));
    view.post(new LJPurchasesGUIUpdateRunnable());
    // Handlers made on the test thread use the main looper, so their messages queue behind the
    // view posts and log in posting order.
    new LJThreadQueuedNotifyHandler(9).sendEmptyMessage(0);
    new LJQueuedNotifyDataHandler(11).sendEmptyMessage(12);
    LJThreadQueuedNotifyHandler destroyed = new LJThreadQueuedNotifyHandler(13);
    destroyed.Destroy();
    // The destroyed handler still handles its message, but the expected "notify 0" shows it passes
    // 0 rather than 13.
    destroyed.sendEmptyMessage(0);
    idle();
    assertEquals(Arrays.asList("command 1 2 3", "message 4 5 6 7", "size 8 10 20 1 2", "purchases",
        "notify 9", "data 11 12", "notify 0"), Calls.log);
  }

  @Test
  public void layoutSizeChangeIsPostedWithItsTag() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    LJAbsoluteLayout layout = new LJAbsoluteLayout(activity);
    // The tag under SIZE_CHANGED_PTR becomes the first logged argument, 42.
    layout.setTag(R.id.SIZE_CHANGED_PTR, 42L);
    activity.setContentView(layout, new FrameLayout.LayoutParams(120, 80));
    idle();
    // 120 and 80 are the new width and height from the layout params, and 0 0 the old size of a
    // layout not yet measured.
    assertEquals(Arrays.asList("size 42 120 80 0 0"), Calls.log);
  }
}
