package com.midadex.library;

/**
 * Helpers for log lines.
 */
class LJDebug
{
    /**
     * The name of the method that called this one.
     */
    static String GetMethodName()
    {
        for (StackTraceElement element : new Throwable().getStackTrace())
        {
            if (!element.getClassName().equals(LJDebug.class.getName()))
                return element.getMethodName();
        }
        return "";
    }
}
