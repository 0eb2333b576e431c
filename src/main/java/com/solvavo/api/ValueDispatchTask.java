package com.solvavo.api;

/**
 * Runnable that forwards a method call to a ValueApiDispatcher and stores the
 * returned value in the dispatcher's result field.
 */
final class ValueDispatchTask implements Runnable{
	private ValueApiDispatcher target;
	private String methodName;
	/**
	 * The array is kept by reference, so caller changes made before run are seen.
	 */
	private Object[] arguments;
	
	/**
	 * Creates the task.
	 * @param target - The target ValueApiDispatcher on which dispatchInV8 needs to be called
	 * @param methodName - method name to be called.
	 * @param arguments - arguments to be passed in.
	 */
	ValueDispatchTask(ValueApiDispatcher target, String methodName, Object[] arguments){
		this.target = target;
		this.methodName = methodName;
		this.arguments = arguments;
	}
	
	/**
	 * Calls dispatchInV8 on the target and keeps its result.
	 */
	@Override
	public final void run(){
		// Each run overwrites result, so the value left there is from the last task run on this
		// dispatcher.
		target.result = target.dispatchInV8(methodName,arguments);
	}
	
}
