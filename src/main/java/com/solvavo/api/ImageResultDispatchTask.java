package com.solvavo.api;

/**
 * Runnable that forwards a method call to an ImageApiDispatcher and stores the
 * returned value in the dispatcher's result field.
 */
final class ImageResultDispatchTask implements Runnable{
	private ImageApiDispatcher target;
	private String methodName;
	/**
	 * The array reference is kept as passed in, so the caller's later edits before run are seen.
	 */
	private Object[] arguments;
	
	/**
	 * Creates the task.
	 * @param target - The target ImageApiDispatcher on which dispatchInV8 needs to be called
	 * @param methodName - method name to be called.
	 * @param arguments - arguments to be passed in.
	 */
	ImageResultDispatchTask(ImageApiDispatcher target, String methodName, Object[] arguments){
		this.target = target;
		this.methodName = methodName;
		this.arguments = arguments;
	}
	
	/**
	 * Calls dispatchInV8 on the target and keeps its result.
	 */
	@Override
	public final void run(){
		// Each run replaces result, so it holds the value from the task that ran last on this
		// dispatcher.
		target.result = target.dispatchInV8(methodName,arguments);
	}
	
}
