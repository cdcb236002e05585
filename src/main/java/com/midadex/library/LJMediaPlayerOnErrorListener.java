/*
 * Passes each MediaPlayer error to native code with the stored notify handle and returns its
 * answer; a false return makes MediaPlayer also call the completion listener, while true marks the
 * error handled.
 */
package com.midadex.library;

import android.media.MediaPlayer;

public class LJMediaPlayerOnErrorListener implements MediaPlayer.OnErrorListener 
{
    static
    {
    	System.loadLibrary("native-activity");
    }
    
    private long pMediaPlayerNotify;
    
    public LJMediaPlayerOnErrorListener(long pMediaPlayerNotify)
    {
         this.pMediaPlayerNotify = pMediaPlayerNotify;
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) 
    {
        return nativeOnError(this.pMediaPlayerNotify, mp, what, extra);
    }
    
    public native boolean nativeOnError(long pMediaPlayerNotify, MediaPlayer mp, int what, int extra);
}
