// Stands in for ARCore's com.google.ar.core.AugmentedImage: an image the session "sees" when a
// run feeds it (Session.feedImage).
package com.google.ar.core;

public class AugmentedImage implements Trackable {
	public enum TrackingMethod { NOT_TRACKING, FULL_TRACKING, LAST_KNOWN_POSE }

	private final String name;
	TrackingState trackingState = TrackingState.PAUSED;
	TrackingMethod trackingMethod = TrackingMethod.NOT_TRACKING;

	AugmentedImage(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public TrackingState getTrackingState() {
		return trackingState;
	}

	public TrackingMethod getTrackingMethod() {
		return trackingMethod;
	}

	/**
	 * Always the identity pose, while ARCore returns the image's estimated centre.
	 */
	public Pose getCenterPose() {
		return Pose.IDENTITY;
	}

	public Anchor createAnchor(Pose pose) {
		return new Anchor(pose, null);
	}
}
