/*
 * Stands in for LJHiddenTextEdit's native char hook: it appends each text to the static typed
 * buffer and reports it as not handled.
 */
package com.midadex.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextView;

/** Watches LJHiddenTextEdit's native calls. */
@Implements(LJHiddenTextEdit.class)
public class HiddenEditShadow extends ShadowTextView {
  static StringBuilder typed = new StringBuilder();

  @Implementation protected boolean nativeOnChar(CharSequence text) { typed.append(text); return false; }
}
