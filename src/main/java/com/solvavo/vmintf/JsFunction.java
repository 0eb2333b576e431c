/*
 * Lets native code call one script function held by an engine handle. Every call reaches
 * KonyJSVM.callFunction, which runs on the VM thread whenever that thread is active and reachable.
 */
package com.solvavo.vmintf;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.HandlerProxy;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * A script function handed to native code. execute runs it on the VM thread (and waits for it
 * there from another thread); executeAsync posts it there.
 */
public final class JsFunction extends Function {

	/**
	 * The field is transient, so the handle is not written out when the object is serialized.
	 */
	final transient Object handle;

	JsFunction(Object handle) {
		this.handle = handle;
	}

	@Override
	public Object[] execute(final Object[] args) throws Exception {
		HandlerProxy vm = KonyMain.getVmHandler();
		// The call runs directly when the caller is already on the VM thread, or when the VM is
		// inactive. Posting and then waiting on the VM's own thread would block forever, because
		// the task could never run.
		if (!vm.isActive() || Thread.currentThread() == vm.getThread()) {
			return KonyJSVM.callFunction(handle, args);
		}
		FutureTask<Object[]> task = new FutureTask<Object[]>(new Callable<Object[]>() {
			@Override
			public Object[] call() {
				return KonyJSVM.callFunction(handle, args);
			}
		});
		// The FutureTask records the result or the exception, and the get call below blocks until
		// the VM thread has run it.
		vm.post(task);
		try {
			// An interrupt while waiting throws InterruptedException to the caller.
			return task.get();
		} catch (ExecutionException e) {
			// The function's own Exception is thrown unwrapped. A cause that is an Error leaves
			// the ExecutionException itself to be thrown.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	@Override
	public void executeAsync(final Object[] args) {
		Runnable call = new Runnable() {
			@Override
			public void run() {
				KonyJSVM.callFunction(handle, args);
			}
		};
		// If post returns false, the call runs at once on the caller's thread, so the call is
		// never dropped.
		if (!KonyMain.getVmHandler().post(call)) {
			call.run();
		}
	}
}
