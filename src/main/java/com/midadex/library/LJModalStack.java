/*
 * Keeps a per-thread stack of modal loops, each tagged with a native pointer value. Pushing pauses
 * the current top and runs the new loop; the continuous kind blocks in Looper.loop until it is
 * left through an LJModalLoopInterruptException, after Stop has posted an empty message to its
 * handler. Popping stops the top only when its class matches the request, then resumes the loop
 * beneath. The single-pump kind registers an idle handler and, on each SinglePump call, runs the
 * looper once until a delayed interrupt ends it. Calls must nest: each Run needs a matching Stop
 * in reverse order.
 */
package com.midadex.library;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Stack;

class LJModalStack 
{
	static void ModalLoopRun(long cPtr)
	{
		PushInstance(new ModalLoopContinuous(cPtr));
	}
	
	static void ModalLoopStop()
	{
		PopInstance(ModalLoopContinuous.class);
	}
	
	static void SinglePumpModeOn(long cPtr)
	{
		PushInstance(new ModalLoopSinglePump(cPtr));
	}
	
	static void SinglePumpModeOff()
	{
		PopInstance(ModalLoopSinglePump.class);
	}
	
	static void SinglePump()
	{
		// With an empty stack SinglePump does nothing.
		if (tlStack.get().empty())
		{
			return;
		}
		tlStack.get().peek().SinglePump();
	}
		
	private static void PushInstance(ModalLoop loop)
	{
		if (!tlStack.get().empty())
		{
			tlStack.get().peek().Pause();
		}
		tlStack.get().push(loop);
		// For the continuous loop this returns only after the loop ends; for the single-pump kind
		// Run just registers an idle handler and returns at once.
		loop.Run(); // Blocking call.
	}	
	
	private static <T extends ModalLoop> void PopInstance(Class<T> myClass)
	{
		if (tlStack.get().empty())
		{
			return;
		}
		else if (!tlStack.get().peek().getClass().equals(myClass))
		{
			Log.w("NCH", "LJModalStack::PopInstance called on wrong class."
					+ " Received: " + myClass.getSimpleName()
					+ " Required: " + tlStack.get().peek().getClass().getSimpleName());
			return;
		}
		tlStack.get().pop().Stop();
		if (!tlStack.get().empty())
		{
			tlStack.get().peek().Resume();
		}
	}
	
	static boolean IsOnTopOfStack(long cPtr)
	{
		if (tlStack.get().empty())
		{
			return false;
		}
		// Only the top entry counts; a pointer deeper in the stack gives false.
		return tlStack.get().peek().GetCPtr() == cPtr; 
	}
	
	/**
	 * ThreadLocal gives each thread its own stack, matching Looper's per-thread queue.
	 */
	private final static ThreadLocal<Stack<ModalLoop>> tlStack = new ThreadLocal<Stack<ModalLoop>>() 
	{
			@Override protected Stack<ModalLoop> initialValue() 
			{
					return new Stack<ModalLoop>();
			}
	};
	
	private abstract static class ModalLoop
	{
		ModalLoop(long cPtr)
		{
			this.lCPtr = cPtr;
		}
		
		abstract void Run(); // Blocking call.
		abstract void Stop();
		abstract void Resume();
		abstract void Pause();
		abstract void SinglePump();
		
		long GetCPtr()
		{
			return lCPtr;
		}
		
		private long lCPtr;
	}
	
	private static class ModalLoopContinuous extends ModalLoop
	{
		ModalLoopContinuous(long cPtr)
		{
			super(cPtr);
		}
		
		@Override
		public void Run()
		{
			try
			{
				Looper.loop(); // blocking call.
			}
			catch (LJModalLoopInterruptException e)
			{			
			}
			catch (Exception e)
			{
				Log.d("NCH", "LJModalStack::ModalLoopContinuous::Run Exception: " + e);
			}
			finally
			{
				// Clearing the handler keeps leftover messages from firing in a later loop.
				handler.removeCallbacksAndMessages(null);
			}
		}
		
		@Override
		public void Stop()
		{
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
		
		@Override
		public void Pause()
		{
			// Not supported.
		}
		
		@Override
		public void Resume()
		{
			// Not supported.
		}
		
		@Override
		public void SinglePump()
		{
			// Not supported
		}
				
		private LJDialogExcHandler handler = new LJDialogExcHandler();
	}
	
	private static class ModalLoopSinglePump extends ModalLoop
	{
		
		ModalLoopSinglePump(long cPtr)
		{
			super(cPtr);
		}
		
		@Override
		public void Run()
		{
			// Registered on the calling thread's queue; Pause and Resume remove and re-add it, so
			// only the top single-pump loop's idle handler stays active.
			Looper.myQueue().addIdleHandler(idleHandler); 
		}
		
		@Override
		public void Stop()
		{
			Looper.myQueue().removeIdleHandler(idleHandler);
			idleHandler.Clear();
		}
		
		@Override
		public void Resume()
		{
			Run(); // symmetrically
		}
		
		@Override
		public void Pause()
		{
			Stop(); // symmetrically
		}	
		
		@Override
		public void SinglePump()
		{			
			try
			{
				// The value 60 goes to the idle handler's delayed interrupt before the looper
				// runs; the catch ends the pump quietly and Clear runs in every case.
				idleHandler.SendInterruptMessageDelayed(60);
				Looper.loop();
			}
			catch (LJModalLoopInterruptException e)
			{			
			}
			finally
			{
				idleHandler.Clear();
			}
		}
		
		private LJDialogExcIdleHandler idleHandler = new LJDialogExcIdleHandler();
	}
}
