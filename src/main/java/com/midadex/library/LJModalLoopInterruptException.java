package com.midadex.library;

/**
 * Thrown from a message handler to unwind the nested Looper.loop() of a modal loop.
 */
class LJModalLoopInterruptException extends RuntimeException
{
}
