/*
 * Robolectric tests of LJNativeActivity, where the shadows listed in Config replace native methods
 * so that each call shows up in Calls.log as a string. Calls.answer steers what the
 * boolean-returning shadows give back. Each test starts from a fully set-up activity and resets
 * the log wherever earlier entries would get in the way. Together the tests cover lifecycle and
 * intent forwarding, keys and back, the hidden text edit, menus and popups, permissions,
 * notifications, wake lock and screen flags, the debug panel, and how clicks find their window
 * through the LDIALOG_PTR tag.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCompoundButton;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityShadow.class, LJNativeActivityTest.RadioShadow.class,
    LJNativeActivityTest.MenuShadow.class, LJNativeActivityTest.MenuItemShadow.class,
    HiddenEditShadow.class})
public class LJNativeActivityTest {
  @Implements(LJRadioButton.class)
  public static class RadioShadow extends ShadowCompoundButton {
    /**
     * Records window and id for radio clicks; clicksReachTheirWindow expects window 7 and id 6
     * here.
     */
    @Implementation protected void nativeOnClick(View v, long window, int id) { Calls.add("radio", window, id); }
  }

  @Implements(LJNativeOnMenuClickListener.class)
  public static class MenuShadow {
    @Implementation protected void nativeOnMenuClick(View v, long window, int id) { Calls.add("menuClick", window, id); }
  }

  @Implements(LJNativeOnMenuItemClickListener.class)
  public static class MenuItemShadow {
    /**
     * Returns whatever Calls.add gives, so a menu item click reports true or false as the test
     * sets it.
     */
    @Implementation protected boolean nativeOnMenuItemClick(long window, int id) { return Calls.add("menuItem", window, id); }
  }

  private ActivityController<LJNativeActivity> controller;
  private LJNativeActivity activity;

  @Before
  public void start() {
    Calls.reset();
    // setup runs create, start and resume, so those entries lead the log unless it is reset.
    controller = Robolectric.buildActivity(LJNativeActivity.class).setup();
    activity = controller.get();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private ViewGroup content() {
    return activity.findViewById(android.R.id.content);
  }

  @Test
  public void startsWithItsLayoutAndHiddenEdit() {
    assertTrue(content().getChildAt(0) instanceof LJAbsoluteLayout);
    assertTrue(content().getChildAt(1) instanceof LJHiddenTextEdit);
    // Only the first four entries are checked, so setup may log more after them.
    assertEquals(Arrays.asList("attach", "create", "start", "resume"), Calls.log.subList(0, 4));
  }

  @Test
  public void lifecycleReachesNative() {
    Calls.reset();
    // The log is reset first, so only these transitions and the calls below are compared.
    controller.userLeaving().pause().stop().restart().resume();
    Configuration c = new Configuration(activity.getResources().getConfiguration());
    c.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(c);
    // The configuration change is not logged at once; "config 2" (landscape) shows up only after
    // the layout request is processed on the main looper.
    assertFalse(Calls.log.contains("config 2"));
    LJNativeActivity.mDefaultView.requestLayout();
    idle();
    activity.onActivityResult(4, Activity.RESULT_OK, new Intent("done"));
    controller.pause().stop().destroy();
    // Entries starting with down or up are dropped, so the list compares only lifecycle, config
    // and result calls.
    Calls.log.removeIf(s -> s.startsWith("down") || s.startsWith("up"));
    assertEquals(Arrays.asList("leave", "pause", "stop", "restart", "start", "resume", "config 2",
        "result 4 -1 done", "pause", "stop", "destroy"), Calls.log);
  }

  @Test
  public void viewIntentsPassTheirDataOthersNull() {
    Calls.reset();
    controller.newIntent(new Intent(Intent.ACTION_VIEW).setData(android.net.Uri.parse("file:///a.mid")));
    // The ARC VIEW action also passes its data on, yet getIntent still reports ACTION_VIEW; a MAIN
    // intent is logged with null.
    controller.newIntent(new Intent("org.chromium.arc.intent.action.VIEW").setData(android.net.Uri.parse("file:///b.mid")));
    assertEquals(Intent.ACTION_VIEW, activity.getIntent().getAction());
    controller.newIntent(new Intent(Intent.ACTION_MAIN));
    assertEquals(Arrays.asList("intent file:///a.mid", "intent file:///b.mid", "intent null"), Calls.log);
  }

  @Test
  public void keysGoToNativeFirst() {
    Calls.reset();
    Calls.answer = true;
    // With answer true, native takes the key down (29 is KEYCODE_A) and dispatch returns true.
    assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    Calls.answer = false;
    // With answer false, the MENU key up (82) is still reported handled, and "menu" is logged
    // after "up 82".
    assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
    assertEquals(Arrays.asList("down 29", "up 82", "menu"), Calls.log);
  }

  @Test
  public void backFinishesOnlyWhenNativeAgrees() {
    Calls.reset();
    // Native is asked each time, and only when it answers true does the activity finish.
    activity.onBackPressed();
    idle();
    assertFalse(activity.isFinishing());
    Calls.answer = true;
    activity.onBackPressed();
    idle();
    assertTrue(activity.isFinishing());
    assertEquals(Arrays.asList("back", "back"), Calls.log);
  }

  @Test
  public void hiddenEditPassesTypedTextAndEmpties() {
    final StringBuilder typed = new StringBuilder();
    LJHiddenTextEdit edit = (LJHiddenTextEdit) content().getChildAt(1);
    HiddenEditShadow.typed = typed;
    // The typed text goes to the shadow, and the field is left empty afterwards.
    edit.setText("ab");
    assertEquals("ab", typed.toString());
    assertEquals("", edit.getText().toString());
  }

  @Test
  public void tapOutsideFocusedFieldClearsFocus() {
    EditText field = new EditText(activity);
    content().addView(field, new FrameLayout.LayoutParams(100, 50));
    idle();
    field.requestFocus();
    assertTrue(field.hasFocus());
    // The activity is told the field has focus, then an ACTION_UP at (300, 400), outside the 100
    // by 50 field, must clear that focus.
    shadowOf(activity).setCurrentFocus(field);
    long t = SystemClock.uptimeMillis();
    activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 400, 0));
    assertFalse(field.hasFocus());
  }

  @Test
  public void menusShowItemsAndPassPicks() {
    // Menu handler 42 is passed on with picks; the item with id 0 is not shown, which leaves 2
    // items, and item 2 is disabled.
    activity.setMenuHandler(42L);
    activity.addMenu(1, "One");
    activity.addMenu(0, "Hidden");
    activity.addMenu(2, "Two");
    activity.enableMenuItem(2, false);
    Menu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    assertEquals(2, menu.size());
    assertFalse(menu.findItem(2).isEnabled());
    Calls.reset();
    // The pick is logged only after idle, so it reaches native through a posted task.
    activity.onOptionsItemSelected(new RoboMenuItem(1));
    idle();
    assertEquals(Arrays.asList("option 42 1"), Calls.log);

    View anchor = content().getChildAt(0);
    // The popup rows under popup_content mirror the menu: two rows, "Two" disabled, and clicking
    // the first row closes the popup and logs the same pick.
    activity.showMenu(activity, anchor);
    PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
    LinearLayout items = popup.getContentView().findViewById(R.id.popup_content);
    assertEquals(2, items.getChildCount());
    assertEquals("Two", ((TextView) items.getChildAt(1)).getText().toString());
    assertFalse(items.getChildAt(1).isEnabled());
    items.getChildAt(0).performClick();
    assertFalse(popup.isShowing());
    assertEquals("option 42 1", Calls.log.get(1));

    // After clearMenu no items are created.
    activity.clearMenu();
    menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    assertEquals(0, menu.size());
  }

  @Test
  public void popupMenusKeepOneOpenAndListenersReachNative() {
    View anchor = content().getChildAt(0);
    LJPopupMenu first = new LJPopupMenu(activity, anchor);
    LJPopupMenu second = new LJPopupMenu(activity, anchor);
    final boolean[] dismissed = new boolean[2];
    first.setOnDismissListener(m -> dismissed[0] = true);
    second.setOnDismissListener(m -> dismissed[1] = true);
    // Showing a second popup dismisses the first, and showing the same popup again does not
    // dismiss it.
    first.show();
    second.show();
    assertTrue(dismissed[0]);
    assertFalse(dismissed[1]);
    second.show();
    assertFalse(dismissed[1]);

    Calls.reset();
    // The item click returns true at once, but its native call is posted and logs only on idle;
    // the menu click after it is logged at once, so it follows.
    assertTrue(new LJNativeOnMenuItemClickListener(7).onMenuItemClick(new RoboMenuItem(3)));
    assertTrue(Calls.log.isEmpty());
    idle();
    new LJNativeOnMenuClickListener(7, 9).onClick(anchor);
    assertEquals(Arrays.asList("menuItem 7 3", "menuClick 7 9"), Calls.log);
  }

  @Test
  public void permissionsAreRequestedAndAnswered() {
    // With RECORD_AUDIO granted, id 1 returns 1; ids 1 and 2 together return 3 and request both
    // RECORD_AUDIO and READ_EXTERNAL_STORAGE; unknown id 9 returns 2.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    assertEquals(1, activity.requestPermissions(new int[] {1}));
    assertEquals(3, activity.requestPermissions(new int[] {1, 2}));
    assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE),
        Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    assertEquals(2, activity.requestPermissions(new int[] {9}));

    Calls.reset();
    // WRITE_EXTERNAL_STORAGE and RECORD_AUDIO map to ids 3 and 1, and granted and denied map to 1
    // and 2 in the logged entry.
    activity.onRequestPermissionsResult(1,
        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    assertEquals(Arrays.asList("permissions [3, 1] [1, 2] 2"), Calls.log);

    // Id 1 gives 1 and id 2 without a rationale gives 2; once the rationale flag is set, id 2
    // gives 3 and an alert dialog is shown.
    assertEquals(1, activity.CheckShowPermissionRationale(1, "t", "m"));
    assertEquals(2, activity.CheckShowPermissionRationale(2, "t", "m"));
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
        Manifest.permission.READ_EXTERNAL_STORAGE, true);
    assertEquals(3, activity.CheckShowPermissionRationale(2, "t", "m"));
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  @Test
  public void notificationsReuseTheirChannel() {
    // The second call reuses channel id "ch" with another name: one notification is kept with the
    // new texts, and the channel keeps its first name.
    activity.showNotification("ch", "Channel", "Title", "Text", android.R.drawable.ic_dialog_info);
    activity.showNotification("ch", "Other", "Title 2", "Text 2", android.R.drawable.ic_dialog_info);
    NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(1, shadowOf(nm).getAllNotifications().size());
    Notification n = shadowOf(nm).getAllNotifications().get(0);
    assertEquals("Title 2", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Text 2", n.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(1, nm.getNotificationChannels().size());
    assertEquals("Channel", nm.getNotificationChannel("ch").getName());
  }

  @Test
  public void keepAwakeHoldsWakeLockAndScreen() {
    // Deny and Allow acquire and release the latest wake lock and set and clear
    // FLAG_KEEP_SCREEN_ON.
    activity.SetSuspendStandByDeny();
    PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
    assertTrue(lock.isHeld());
    activity.SetSuspendStandByAllow();
    assertFalse(lock.isHeld());
    activity.SetDisplaySleepDeny();
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    activity.SetDisplaySleepAllow();
    assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Test
  public void debugPanelShowsLinesAndCloses() {
    assertFalse(activity.isDebugControlOpen());
    // Both lines must show within 4000 ms of looper time, below a header of "log start", "log end"
    // and an empty line.
    long start = SystemClock.uptimeMillis();
    activity.showDebugText("first");
    activity.showDebugText("second");
    idle();
    assertTrue(SystemClock.uptimeMillis() - start < 4000);
    assertTrue(activity.hasDebugControlBeenOpened());
    assertEquals("log start\nlog end\n\nfirst\nsecond", activity.mDebugTextEdit.getText().toString());
    assertTrue(activity.isDebugControlOpen());
    assertEquals(View.VISIBLE, activity.mDebugScrollView.getVisibility());
    // Closing hides the scroll view with INVISIBLE and clears the opened flag.
    activity.mDebugCloseBttn.performClick();
    assertEquals(View.INVISIBLE, activity.mDebugScrollView.getVisibility());
    assertFalse(activity.hasDebugControlBeenOpened());
  }

  @Test
  public void clicksReachTheirWindow() {
    FrameLayout window = new FrameLayout(activity);
    // The window is marked by LDIALOG_PTR 7; onClick and onClickControl log the tag "9" while
    // onClickStandardButton logs the view id 5, and clicks on the button outside any tagged window
    // log nothing.
    window.setTag(R.id.LDIALOG_PTR, 7L);
    Button tagged = new Button(activity);
    tagged.setId(5);
    tagged.setTag("9");
    window.addView(tagged);
    LJRadioButton radio = new LJRadioButton(activity);
    radio.setId(6);
    window.addView(radio);
    content().addView(window);
    Button loose = new Button(activity);
    content().addView(loose);

    Calls.reset();
    activity.onClick(tagged);
    activity.onClickControl(tagged);
    activity.onClickStandardButton(tagged);
    radio.performClick();
    activity.onClick(loose);
    activity.onClickControl(loose);
    assertEquals(Arrays.asList("click 7 9", "control 7 9", "click 7 5", "radio 7 6"), Calls.log);
  }
}
