// Stands in for ARCore's com.google.ar.core.Pose: a translation and a rotation quaternion.
package com.google.ar.core;

public class Pose {
	public static final Pose IDENTITY = new Pose(new float[] {0, 0, 0}, new float[] {0, 0, 0, 1});

	/**
	 * This is never read, since Pose offers no getters here.
	 */
	private final float[] translation;
	private final float[] rotation;

	public Pose(float[] translation, float[] rotation) {
		this.translation = translation.clone();
		this.rotation = rotation.clone();
	}
}
