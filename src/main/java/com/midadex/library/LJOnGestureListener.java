/*
 * Turns GestureDetector callbacks into native calls for one gesture handler: long press, confirmed
 * single tap, and scroll split into begin, move and end. bIsScrolling tracks whether a scroll is
 * under way, so the first onScroll of a gesture also sends a begin event. GestureDetector has no
 * scroll-end callback and nothing in this class calls onScrollEnd. It has to be called from
 * outside to reset the flag, or the next gesture gets no begin event. Destroy zeroes the handle,
 * which stops long press, scroll and tap forwarding.
 */
package com.midadex.library;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class LJOnGestureListener extends GestureDetector.SimpleOnGestureListener 
{
	 private Handler handler;
	 private long pGestureHandler;
	 
	 public boolean bIsScrolling;
	 
     public LJOnGestureListener(long pGesture) 
     {
    	 pGestureHandler = pGesture;
    	 handler = new Handler();
    	 bIsScrolling = false;
     }
     
     public void Destroy() {
    	 pGestureHandler = 0;
     }
    
     public boolean onDown(MotionEvent event) 
     {
         // don't return false here or else none of the other
         // gestures will work
         return true;
     }

     @Override
     public void onLongPress(MotionEvent e)
     {
    	 if (pGestureHandler == 0) return;
    	 
    	 nativeOnLongPress(pGestureHandler, e.getX(), e.getY());
     }
    
     @Override
     public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
     {
    	 // Returning false after Destroy reports the scroll as not handled.
    	 if (pGestureHandler == 0) return false;

    	 // Begin is sent before the move and uses the current event e2 rather than the down event
    	 // e1.
    	 if (!bIsScrolling) 
    	 {
    		 onScrollBegin(e2);
    	 }
    	 // e1 is the gesture's down event and e2 the current one. distanceX/Y is the change since
    	 // the last onScroll, as last minus current: moving from x 100 to 90 gives distanceX 10.
    	 return nativeOnScroll(pGestureHandler, e1.getX(), e1.getY(), 
    			 						e2.getX(), e2.getY(), distanceX, distanceY);
     }
     
     public boolean onScrollBegin(MotionEvent e) {
    	 bIsScrolling = true;
    	 return nativeOnScrollBegin(pGestureHandler, e.getX(), e.getY());
     }
     
     public void onScrollEnd() {
    	 bIsScrolling = false;
    	 nativeOnScrollEnd(pGestureHandler);
     }

     @Override
     public boolean onSingleTapConfirmed(MotionEvent e) {
    	 // GestureDetector delivers this only after ruling out a double tap.
    	 if (pGestureHandler == 0) return false;
         return nativeOnSingleTapConfirmed(pGestureHandler, e.getX(), e.getY());
     }
     
     public native void nativeOnLongPress(long pGestureHandler, float fx, float fy);
	  public boolean isTouchHandlerActive;
	  public native boolean nativeOnScroll(long pGestureHandler,
			  					float fx1, float fy1, float fx2, float fy2, 
			  					float distanceX, float distanceY);
	  public native boolean nativeOnScrollBegin(long pGestureHandler, float fx, float fy);
	  public native void nativeOnScrollEnd(long pGestureHandler);
	  
	  public native boolean nativeOnSingleTapConfirmed(long pGestureHandler, float fx, float fy);
	  
	  static 
	    {
	     System.loadLibrary("native-activity");
	    } 
}
