// Stands in for Sceneform's com.google.ar.sceneform.FrameTime (Sceneform is not served).
package com.google.ar.sceneform;

public class FrameTime {
	/**
	 * The time is kept but never exposed, and there are no delta times.
	 */
	private final long frameTimeNanos;

	public FrameTime(long frameTimeNanos) {
		this.frameTimeNanos = frameTimeNanos;
	}
}
