package com.midadex.library;

import android.view.View;

import com.midadex.R;

class LJUtility
{
    /**
     * Reads an optional sign and the leading digits, so "-15db" gives -15. Gives 0 when there are
     * no digits, and never throws.
     */
    static int parseInt(String s)
    {
        if (s == null)
            return 0;
        int i = 0;
        boolean bNegative = false;
        if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+'))
            bNegative = s.charAt(i++) == '-';
        long lValue = 0;
        for (; i < s.length() && Character.isDigit(s.charAt(i)) && lValue <= Integer.MAX_VALUE; i++)
            lValue = lValue * 10 + Character.digit(s.charAt(i), 10);
        if (bNegative)
            lValue = -lValue;
        return (int)Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, lValue));
    }

    /**
     * True only when pWindow is nonzero and the view or one of its ancestors carries it under
     * R.id.LDIALOG_PTR, so events of a view that left its window are dropped.
     */
    static boolean isDialogPtrValid(View view, long pWindow)
    {
        if (pWindow == 0)
            return false;
        for (Object o = view; o instanceof View; o = ((View)o).getParent())
        {
            Object oPtr = ((View)o).getTag(R.id.LDIALOG_PTR);
            if (oPtr instanceof Long && (Long)oPtr == pWindow)
                return true;
        }
        return false;
    }
}
