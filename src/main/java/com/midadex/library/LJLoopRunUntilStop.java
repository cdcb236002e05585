/*
 * Runs a nested message loop on the calling thread, which needs a Looper, with an idle handler
 * given the check ID; throwing LJModalLoopInterruptException ends the loop, and the handler is
 * always removed.
 */
package com.midadex.library;

import android.os.Looper;

class LJLoopRunUntilStop 
{
    private LConditionIdleHandler idleHandler = new LConditionIdleHandler();
    
    public void StartRun(long lCheckId)
    {
        idleHandler.SetCheckId(lCheckId);
        
        Looper.myQueue().addIdleHandler(idleHandler);
        
        try
        {
            Looper.loop();        
        }
        catch (LJModalLoopInterruptException e)
        {
            // Thrown to leave the modal loop.
        }
        finally
        {
            Looper.myQueue().removeIdleHandler(idleHandler);
        }
    }
}
