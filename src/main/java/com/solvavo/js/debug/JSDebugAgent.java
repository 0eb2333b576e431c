/*
 * Holds one context's id together with a stop flag that other threads can read.
 */
package com.solvavo.js.debug;

/**
 * The script debugger's agent for one context. The Rhino engine here has no remote debugger, so
 * the agent only records its context id and whether it was stopped.
 */
public final class JSDebugAgent {

	public final int contextId;
	/**
	 * The field is volatile, so a stop() made on one thread is seen by a reader on another thread.
	 * Nothing here clears the flag again.
	 */
	public volatile boolean stopped;

	public JSDebugAgent(int contextId) {
		this.contextId = contextId;
	}

	public void stop() {
		stopped = true;
	}
}
