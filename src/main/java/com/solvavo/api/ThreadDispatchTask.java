package com.solvavo.api;

/**
 * Runnable that forwards a method call to a ThreadApiDispatcher, so the call can be
 * handed to another thread.
 */
final class ThreadDispatchTask implements Runnable{
	private ThreadApiDispatcher target;
	private String methodName;
	/**
	 * The array is kept as given, without a copy, so edits made by the caller before run executes
	 * are visible to dispatchInV8.
	 */
	private Object[] arguments;

	/**
	 * Creates the task.
	 * @param target - The target ThreadApiDispatcher on which dispatchInV8 needs to be called
	 * @param methodName - method name to be called.
	 * @param arguments - arguments to be passed in.
	 */
	ThreadDispatchTask(ThreadApiDispatcher target, String methodName, Object[] arguments){
		this.target = target;
		this.methodName = methodName;
		this.arguments = arguments;
	}

	/**
	 * Calls dispatchInV8 on the target; the return value is not used.
	 */
	@Override
	public final void run(){
		target.dispatchInV8(methodName,arguments);
	}
}
