/*
 * Forwards each click, with the clicked view, to native code together with the window handle and
 * id fixed at construction.
 */
package com.midadex.library;

import android.view.View;

public class LJDateTimeClickedListener implements View.OnClickListener
{
    private long	pWindow;
    private int		iID;

    public LJDateTimeClickedListener(long pWindow, int iID)
    {
        this.pWindow = pWindow;
        this.iID = iID;
    }

    @Override
    public void onClick(View v)
    {
        nativeOnDateTimeClick(v, pWindow, iID);
    }

    public native void nativeOnDateTimeClick(View view, long pWindow, int id);

    static
    {
        System.loadLibrary("native-activity");
    }
}
