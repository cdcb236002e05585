/*
 * Runs LJDialog and three native listener classes in Robolectric with their native hooks shadowed,
 * so every call meant for native code is logged in Calls.log as a name followed by its arguments.
 * setUp builds a dialog with handle 77 and a title bar of back button, image and OK button wired
 * by view id. It adds a cancel listener with handle 88, shows the dialog and clears the log. Hooks
 * that return a boolean return what Calls.add returns. Tests set Calls.answer to true before steps
 * whose outcome depends on that answer, such as closing the dialog.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.midadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityShadow.class, LJDialogTest.DialogShadow.class, LJDialogTest.CancelShadow.class,
    LJDialogTest.AlertShadow.class, LJDialogTest.ItemShadow.class})
public class LJDialogTest {
  // Each hook logs its name and its numeric and boolean arguments; a KeyEvent is not logged, only
  // its key code.
  @Implements(LJDialog.class)
  public static class DialogShadow extends ShadowDialog {
    @Implementation protected boolean nativeOnOptionsItemSelected(long d, int id) { return Calls.add("option", d, id); }
    @Implementation protected boolean nativeOnBackPressed(long d) { return Calls.add("back", d); }
    @Implementation protected boolean nativeOnTitleBackButton(long d) { return Calls.add("titleBack", d); }
    @Implementation protected boolean nativeOnTitleOkButton(long d) { return Calls.add("titleOk", d); }
    @Implementation protected boolean nativeOnEnterPressed(long d, int code, KeyEvent e) { return Calls.add("enter", d, code); }
    @Implementation protected boolean nativeOnKeyDown(long d, int code, KeyEvent e) { return Calls.add("down", d, code); }
    @Implementation protected boolean nativeOnKeyUp(long d, int code, KeyEvent e) { return Calls.add("up", d, code); }
  }

  @Implements(LJNativeDialogOnCancelListener.class)
  public static class CancelShadow {
    @Implementation protected void nativeOnCancel(DialogInterface d, long w) { Calls.add("cancel", w); }
  }

  @Implements(LJNativeAlertDialogOnClickListener.class)
  public static class AlertShadow {
    @Implementation protected void nativeAlertDialogOnClick(DialogInterface d, long loop, long ret, int id) { Calls.add("alert", loop, ret, id); }
    @Implementation protected void nativeCheckboxOnCheckedChange(long box, boolean checked) { Calls.add("checkbox", box, checked); }
  }

  @Implements(LJNativeOnAlertDialogItemClickListener.class)
  public static class ItemShadow {
    @Implementation protected boolean nativeOnAlertDialogItemClick(long w, int id) { return Calls.add("item", w, id); }
  }

  private LJNativeActivity activity;
  private LJDialog dialog;
  private Button back;
  private Button ok;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(LJNativeActivity.class).setup().get();
    dialog = new LJDialog(activity, 0, 77);
    // View ids 1, 2 and 3 set here are the ids passed to the two listener setters below.
    LinearLayout title = new LinearLayout(activity);
    back = new Button(activity);
    back.setId(1);
    ok = new Button(activity);
    ok.setId(3);
    ImageView image = new ImageView(activity);
    image.setId(2);
    title.addView(back);
    title.addView(image);
    title.addView(ok);
    dialog.setContentView(title);
    dialog.setDialogBackOnClickListener(1, 2);
    dialog.setDialogOkOnClickListener(3);
    dialog.setOnCancelListener(new LJNativeDialogOnCancelListener(88));
    dialog.show();
    // Reset after show so nothing from setup appears in the log.
    Calls.reset();
  }

  @Test
  public void titleButtonsCancelOnlyWhenNativeAgrees() {
    // Before Calls.answer is set, each of these three actions reaches native code but the dialog
    // stays shown.
    back.performClick();
    ok.performClick();
    dialog.onBackPressed();
    assertTrue(dialog.isShowing());
    Calls.answer = true;
    ok.performClick();
    // Dialog cancellation is delivered through a posted message, so the looper is idled before the
    // cancel listener's entry can appear.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    assertEquals(Arrays.asList("titleBack 77", "titleOk 77", "back 77", "titleOk 77", "cancel 88"), Calls.log);
  }

  @Test
  public void backCancelsWhenNativeAgrees() {
    Calls.answer = true;
    dialog.onBackPressed();
    assertFalse(dialog.isShowing());
    assertEquals("back 77", Calls.log.get(0));
  }

  @Test
  public void keysReachNativeButModifiersDoNot() {
    // Enter down goes to the enter hook and enter up to the up hook, and A down goes to the down
    // hook with code 29. Shift down and up log nothing; 66 is KEYCODE_ENTER.
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
    assertEquals(Arrays.asList("enter 77 66", "up 77 66", "down 77 29"), Calls.log);
  }

  @Test
  public void menusShowEnabledItemsAndPassPicks() {
    // Handler 5 is what shows as the first argument in each option entry.
    dialog.setMenuHandler(5L);
    dialog.addMenu(1, "One");
    // The item with id -1 is left out of the built menu, while item 2 stays listed but disabled.
    dialog.addMenu(-1, "Hidden");
    dialog.addMenu(2, "Two");
    dialog.enableMenuItem(2, false);
    Menu menu = new RoboMenu(activity);
    dialog.onCreateOptionsMenu(menu);
    assertEquals(2, menu.size());
    assertFalse(menu.findItem(2).isEnabled());
    Calls.answer = true;
    assertTrue(dialog.onMenuItemSelected(0, new RoboMenuItem(1)));

    // The popup lists the same two items; clicking the second passes id 2 and dismisses the popup.
    dialog.showMenu(activity, ok);
    PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
    LinearLayout items = popup.getContentView().findViewById(R.id.popup_content);
    assertEquals(2, items.getChildCount());
    items.getChildAt(1).performClick();
    assertFalse(popup.isShowing());
    assertEquals(Arrays.asList("option 5 1", "option 5 2"), Calls.log);

    // After clearMenu the built menu is empty.
    dialog.clearMenu();
    menu = new RoboMenu(activity);
    dialog.onCreateOptionsMenu(menu);
    assertEquals(0, menu.size());
  }

  @Test
  public void cancelListenerIsSilentAfterDestroy() {
    LJNativeDialogOnCancelListener listener = new LJNativeDialogOnCancelListener(9);
    listener.onCancel(dialog);
    // After Destroy the listener no longer forwards, so the second cancel is not logged.
    listener.Destroy();
    listener.onCancel(dialog);
    assertEquals(Arrays.asList("cancel 9"), Calls.log);
  }

  @Test
  public void alertButtonsAndCheckboxReachNative() {
    // The first three arguments come back in the alert entry, and the fourth in each checkbox
    // entry.
    LJNativeAlertDialogOnClickListener listener = new LJNativeAlertDialogOnClickListener(1, 2, 3, 4);
    AlertDialog alert = new AlertDialog.Builder(activity).setPositiveButton("OK", listener).show();
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // AlertDialog hands button clicks to the listener through a posted message, so the looper is
    // idled before going on.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    CheckBox box = new CheckBox(activity);
    box.setOnCheckedChangeListener(listener);
    box.setChecked(true);
    // After Destroy the direct onClick adds no entry, while the checkbox change to false is still
    // logged.
    listener.Destroy();
    listener.onClick(alert, DialogInterface.BUTTON_POSITIVE);
    box.setChecked(false);
    assertEquals(Arrays.asList("alert 1 2 3", "checkbox 4 true", "checkbox 4 false"), Calls.log);
  }

  @Test
  public void itemPickDismissesAndPassesItsCommand() {
    // Clicking item 1 logs the command at index 1 of the array, 41, along with the first argument
    // 6, and closes the dialog.
    LJNativeOnAlertDialogItemClickListener listener =
        new LJNativeOnAlertDialogItemClickListener(6, 2, new Integer[] {40, 41, 42});
    AlertDialog alert = new AlertDialog.Builder(activity).setItems(new String[] {"a", "b"}, listener).show();
    shadowOf(alert).clickOnItem(1);
    assertFalse(alert.isShowing());
    assertEquals(Arrays.asList("item 6 41"), Calls.log);
  }
}
