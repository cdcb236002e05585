/*
 * Replaces each native hook of LJNativeActivity with a line added to Calls.log, so tests can check
 * the order of lifecycle and input calls without the native library. The hooks that return a
 * boolean hand back Calls.answer, which lets a test choose whether the activity treats a key, back
 * press or menu item as handled.
 */
package com.midadex.library;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Watches LJNativeActivity's native calls. */
@Implements(LJNativeActivity.class)
public class ActivityShadow extends ShadowActivity {
  @Implementation protected void nativeAttachBaseContext(Context c) { Calls.add("attach"); }
  @Implementation protected void nativeOnCreate() { Calls.add("create"); }
  @Implementation protected void nativeOnStart() { Calls.add("start"); }
  @Implementation protected void nativeOnResume() { Calls.add("resume"); }
  @Implementation protected void nativeOnPause() { Calls.add("pause"); }
  @Implementation protected void nativeOnStop() { Calls.add("stop"); }
  @Implementation protected void nativeOnRestart() { Calls.add("restart"); }
  @Implementation protected void nativeOnDestroy() { Calls.add("destroy"); }
  @Implementation protected void nativeOnUserLeaveHint() { Calls.add("leave"); }
  /**
   * Only the orientation of the new configuration is logged.
   */
  @Implementation protected void nativeOnConfigurationChanged(Configuration c) { Calls.add("config", c.orientation); }
  @Implementation protected void nativeOnNewIntent(String data) { Calls.add("intent", data); }
  /**
   * Logs the result intent's action rather than the intent itself, so a test compares a plain
   * string.
   */
  @Implementation protected void nativeOnActivityResult(int req, int res, Intent data) { Calls.add("result", req, res, data.getAction()); }
  /**
   * Key codes are logged, and the reply is whatever Calls.answer holds, which is false after
   * Calls.reset.
   */
  @Implementation protected boolean nativeOnKeyDown(int code, KeyEvent e) { return Calls.add("down", code); }
  @Implementation protected boolean nativeOnKeyUp(int code, KeyEvent e) { return Calls.add("up", code); }
  @Implementation protected void nativeOnMenuEvent() { Calls.add("menu"); }
  @Implementation protected boolean nativeOnBackPressed() { return Calls.add("back"); }
  @Implementation protected boolean nativeOnOptionsItemSelected(long handler, int item) { return Calls.add("option", handler, item); }
  @Implementation protected void nativeOnClick(View v, long window, int id) { Calls.add("click", window, id); }
  @Implementation protected void nativeOnClickControl(View v, long window, int id) { Calls.add("control", window, id); }
  /**
   * Calls.add prints both int arrays through Arrays.toString, so the line shows their values.
   */
  @Implementation protected void nativeOnRequestPermissionsResult(int[] types, int[] results, int count) { Calls.add("permissions", types, results, count); }
}
