package com.solvavo.api;

/**
 * Runnable that forwards a method call to an ApiDispatcher, so the call can be
 * handed to another thread.
 */
final class  DispatchTask implements Runnable {
	private ApiDispatcher target;
	private String methodName;
	/**
	 * The arguments array is stored as given, not copied, so changes the caller makes to it before
	 * run executes reach dispatchInV8.
	 */
	private Object[] arguments;
	
	/**
	 * Creates the task.
	 * @param target - The target ApiDispatcher on which dispatchInV8 needs to be called
	 * @param methodName - method name to be called.
	 * @param arguments - arguments to be passed in.
	 */
	DispatchTask(ApiDispatcher target, String methodName, Object[] arguments){
		this.target = target;
		this.methodName = methodName;
		this.arguments = arguments;
	}
	
	/**
	 * Calls dispatchInV8 on the target; the return value is not used.
	 */
	@Override
	public final void run(){
		target.dispatchInV8(methodName, arguments);
	}
}
