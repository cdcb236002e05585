/*
 * Resolves the launcher activity the way the system would: a MAIN/LAUNCHER query limited to this
 * app's package, then a Robolectric build of the first match driven through setup, then a
 * depth-first dump of the window's view tree.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start (see README): launches the manifest's MAIN/LAUNCHER activity as Android does, under
 * Robolectric as the host, and prints what its window holds. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void launch() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    List<ResolveInfo> found = app.getPackageManager()
        .queryIntentActivities(launcher, 0);
    // Takes the first match, so the manifest must declare at least one launcher activity.
    String name = found.get(0).activityInfo.name;
    // setClassName makes the launch intent explicit, and setup runs create, start and resume
    // before the activity is read back.
    Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
        launcher.setClassName(app, name)).setup().get();
    System.out.println("Launched " + name + " (resumed: " + !activity.isFinishing() + ")");
    print(activity.getWindow().getDecorView(), "");
  }

  /**
   * Prints one line per view with its class and size, marks any view that is not VISIBLE, and
   * indents two spaces per level.
   */
  private static void print(View v, String indent) {
    System.out.println(indent + v.getClass().getName() + " " + v.getWidth() + "x" + v.getHeight()
        + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
        print(((ViewGroup) v).getChildAt(i), indent + "  ");
  }
}
