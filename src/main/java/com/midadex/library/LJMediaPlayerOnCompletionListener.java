/*
 * Passes each playback completion, with the player, to native code together with the notify handle
 * given at construction; the static block loads the native library that implements the callback.
 */
package com.midadex.library;

import android.media.MediaPlayer;

public class LJMediaPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener 
{
    static
    {
    	System.loadLibrary("native-activity");
    }
    
    private long pMediaPlayerNotify;
    
    public LJMediaPlayerOnCompletionListener(long pMediaPlayerNotify)
    {
         this.pMediaPlayerNotify = pMediaPlayerNotify;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) 
    {
        nativeOnCompletion(this.pMediaPlayerNotify, mp);
    }
    
    public native void nativeOnCompletion(long pMediaPlayerNotify, MediaPlayer mp);
}
