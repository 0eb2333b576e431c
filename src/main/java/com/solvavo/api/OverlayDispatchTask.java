package com.solvavo.api;

/**
 * Runnable that runs OverlayApiLibrary.dispatchOverlayCall and stores the
 * returned value in the library's result field.
 */
final class OverlayDispatchTask implements Runnable{
	private OverlayApiLibrary target;
	private String methodName;
	private Object[] arguments;
	
	/**
	 * Creates the task.
	 * @param target - The target OverlayApiLibrary whose result is set
	 * @param methodName - method name to be called.
	 * @param arguments - arguments to be passed in.
	 */
	OverlayDispatchTask(OverlayApiLibrary target, String methodName,Object[] arguments){
		this.target = target;
		this.methodName = methodName;
		this.arguments = arguments;
	}
	
	/**
	 * Runs the overlay call and keeps its result.
	 */
	@Override
	public final void run(){
		// dispatchOverlayCall is static and ignores target, which only receives the result. The
		// name arrives already interned from execute, as the == checks require.
		target.result = OverlayApiLibrary.dispatchOverlayCall(methodName,arguments);
	}
	
}
