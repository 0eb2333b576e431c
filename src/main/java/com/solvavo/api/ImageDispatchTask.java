package com.solvavo.api;

/**
 * Runnable that forwards a method call to an ImageApiDispatcher and stores the
 * returned value in the dispatcher's result field.
 */
final class ImageDispatchTask implements Runnable{
	private ImageApiDispatcher target;
	private String methodName;
	/**
	 * The arguments array is stored without copying, so changes made before run executes reach
	 * dispatchInV8.
	 */
	private Object[] arguments;
	
	/**
	 * Creates the task.
	 * @param target - The target ImageApiDispatcher on which dispatchInV8 needs to be called
	 * @param methodName - method name to be called.
	 * @param arguments - arguments to be passed in.
	 */
	ImageDispatchTask(ImageApiDispatcher target, String methodName, Object[] arguments){
		this.target = target;
		this.methodName = methodName;
		this.arguments = arguments;
	}
	
	/**
	 * Calls dispatchInV8 on the target and keeps its result.
	 */
	@Override
	public final void run(){
		// Overwrites result on every run; the stored value is from whichever task last ran on this
		// dispatcher.
		target.result = target.dispatchInV8(methodName,arguments);
	}
	
}
