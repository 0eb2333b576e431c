package com.solvavo.api;

import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * A library whose calls run on the VM thread and return their result: a call from another thread
 * waits for its ImageDispatchTask; one from the UI thread for an ImageResultDispatchTask put at the
 * front of the VM thread's queue.
 */
public abstract class ImageApiDispatcher implements Library {
	/** Result of the last dispatched call. */
	Object[] result;

	@Override
	public Object[] execute(String methodName, Object[] params) {
		if (Thread.currentThread() == KonyMain.getVmHandler().getThread()) {
			return dispatchInV8(methodName, params);
		}
		boolean fromUi = Looper.myLooper() == Looper.getMainLooper();
		synchronized (this) {
			return await(fromUi ? new ImageResultDispatchTask(this, methodName, params)
					: new ImageDispatchTask(this, methodName, params), fromUi) ? result : null;
		}
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		return execute(getMethods()[methodIndex], params);
	}

	protected abstract Object[] dispatchInV8(String methodName, Object[] params);

	/** Runs the task on the VM thread and waits for it; false when there is no VM thread. */
	static boolean await(Runnable task, boolean front) {
		FutureTask<Void> future = new FutureTask<Void>(task, null);
		if (!(front ? KonyMain.getVmHandler().postAtFrontOfQueue(future) : KonyMain.getVmHandler().post(future))) {
			return false;
		}
		try {
			future.get();
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} catch (ExecutionException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		}
	}
}
