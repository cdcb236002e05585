/*
 * Passes drag events for one drop target to native code. Drop and drag-ended events are copied
 * into locals and delivered later through a handler on the constructing thread, and true is
 * returned at once. All other actions are forwarded synchronously, and native code's result is
 * returned.
 */
package com.midadex.library;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;

public class LJNativeOnDragListener implements View.OnDragListener {

  static {
    System.loadLibrary("native-activity");
  }

  private long    pDropTarget;
  private Handler handler;

  public LJNativeOnDragListener(long pDropTarget) {
    this.pDropTarget = pDropTarget;
    handler          = new Handler();
  }

  @Override
  public boolean onDrag(View v, final DragEvent event) {

    // The platform supplies clip data only with a drop event, so other actions may forward null.
    final ClipDescription description = event.getClipDescription();
    final ClipData        data        = event.getClipData();
    if (event.getAction() == DragEvent.ACTION_DROP || event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
      final int action = event.getAction();
      final float x    = event.getX();
      final float y    = event.getY();
      Runnable runnable = new Runnable() {

        @Override
        public void run() {
          nativeOnDrag(pDropTarget, action, x, y, description, data);
        }

      };

      handler.post(runnable);
      return true;
    }

    return nativeOnDrag(pDropTarget, event.getAction(), event.getX(), event.getY(), description, data);
  }

  public native boolean nativeOnDrag(long pDropTarget, int action, float x, float y, ClipDescription description, ClipData data);

}
