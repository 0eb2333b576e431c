/*
 * Wraps an Android Handler that may be absent, so callers can post runnables and messages or ask
 * for the looper thread without checking for null themselves. While the handler is null, every
 * send or post returns false and getThread returns null; setHandler can attach, swap or detach it
 * at any time.
 */
package com.solvavo.vm;

import android.os.Handler;
import android.os.Message;

public final class HandlerProxy
{
	Handler handler = null;

	public HandlerProxy(Handler handler)
	{
		this.handler = handler;
	}

	public final void setHandler(Handler h)
	{
		this.handler = h;
	}

	public final boolean isActive()
	{
		return handler != null;
	}

	public final Thread getThread()
	{
		if(handler != null)
		{
			return handler.getLooper().getThread();
		}
		else
		{
			return null;
		}
	}

	public final boolean post(Runnable r)
	{
		if(handler != null)
		{
			return handler.post(r);
		}
		else
		{
			
			return false;
		}
	}

	public final boolean sendMessageAtFrontOfQueue(Message m)
	{
		if(handler != null)
		{
			return handler.sendMessageAtFrontOfQueue(m);
		}
		else
		{
			
			return false;
		}
	}

	public final boolean sendMessage(Message m)
	{
		if(handler != null)
		{
			return handler.sendMessage(m);
		}
		else
		{
			
			return false;
		}
	}

	public final boolean postAtFrontOfQueue(Runnable r)
	{
		if(handler != null)
		{
			return handler.postAtFrontOfQueue(r);
		}
		else
		{
			
			return false;
		}
	}
}
