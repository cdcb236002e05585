package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LJNativeActivityStartTest.S.class)
public class LJNativeActivityStartTest {
  static int creates;

  @Implements(LJNativeActivity.class)
  public static class S extends ShadowActivity {
    @Implementation
    protected void nativeOnCreate() { creates++; }
  }

  @Test
  public void startsWithItsLayoutAndHiddenEditAndReachesNative() {
    creates = 0;
    LJNativeActivity a = Robolectric.buildActivity(LJNativeActivity.class).setup().get();
    ViewGroup content = a.findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof LJAbsoluteLayout);
    assertTrue(content.getChildAt(1) instanceof LJHiddenTextEdit);
    assertEquals(1, creates);
  }
}
