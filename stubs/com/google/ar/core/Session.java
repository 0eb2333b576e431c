// Stands in for ARCore's com.google.ar.core.Session. There is no camera: a run feeds the session
// the augmented images it sees (feedImage) and moves cloud anchors on (Anchor.setCloudAnchorState);
// update() turns that into the next Frame.
package com.google.ar.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Session {
	private final Map<String, AugmentedImage> images = new HashMap<>();
	private final Set<Trackable> updated = new LinkedHashSet<>();
	private final List<Anchor> cloudAnchors = new ArrayList<>();
	private Config config = new Config(this);
	/** Not in ARCore: told when a cloud anchor is created (the view then renders a frame). */
	public Runnable onCloudAnchor;

	/**
	 * Ignores the context and never throws, while ARCore's constructor throws when ARCore is
	 * unavailable.
	 */
	public Session(Context context) {
	}

	public void configure(Config config) {
		this.config = config;
	}

	public Anchor createAnchor(Pose pose) {
		return new Anchor(pose, null);
	}

	public Anchor hostCloudAnchor(Anchor anchor) {
		// The id is a random UUID set at once, while in ARCore it stays empty until hosting
		// succeeds.
		return addCloudAnchor(new Anchor(anchor.pose, UUID.randomUUID().toString()));
	}

	public Anchor resolveCloudAnchor(String cloudAnchorId) {
		if (cloudAnchorId == null || cloudAnchorId.isEmpty()) {
			throw new IllegalArgumentException("Cloud anchor id is empty");
		}
		return addCloudAnchor(new Anchor(null, cloudAnchorId));
	}

	private Anchor addCloudAnchor(Anchor anchor) {
		if (config.getCloudAnchorMode() != Config.CloudAnchorMode.ENABLED) {
			throw new IllegalStateException("Cloud anchors are not enabled in the session config");
		}
		synchronized (this) {
			cloudAnchors.add(anchor);
		}
		if (onCloudAnchor != null) {
			onCloudAnchor.run();
		}
		return anchor;
	}

	/**
	 * Returns at once with what feedImage queued since the last call, while ARCore waits for a
	 * camera frame.
	 */
	public synchronized Frame update() {
		Frame frame = new Frame(new ArrayList<>(updated));
		updated.clear();
		return frame;
	}

	/** Not in ARCore: the camera sees image name, tracked with method (state STOPPED when null). */
	public synchronized void feedImage(String name, AugmentedImage.TrackingMethod method) {
		AugmentedImage image = images.computeIfAbsent(name, AugmentedImage::new);
		image.trackingState = method == null ? TrackingState.STOPPED : TrackingState.TRACKING;
		image.trackingMethod = method == null ? AugmentedImage.TrackingMethod.NOT_TRACKING : method;
		updated.add(image);
	}

	/** Not in ARCore: the cloud anchors hosted or resolved so far, in order. */
	public synchronized List<Anchor> getCloudAnchors() {
		return new ArrayList<>(cloudAnchors);
	}
}
