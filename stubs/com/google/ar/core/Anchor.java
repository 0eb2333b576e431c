// Stands in for ARCore's com.google.ar.core.Anchor. There is no cloud service here: a cloud
// anchor starts in TASK_IN_PROGRESS and a run moves its state on with setCloudAnchorState.
package com.google.ar.core;

public class Anchor {
	public enum CloudAnchorState {
		NONE, TASK_IN_PROGRESS, SUCCESS, ERROR_INTERNAL, ERROR_NOT_AUTHORIZED,
		ERROR_RESOURCE_EXHAUSTED, ERROR_HOSTING_DATASET_PROCESSING_FAILED, ERROR_CLOUD_ID_NOT_FOUND;

		public boolean isError() {
			return name().startsWith("ERROR_");
		}
	}

	/**
	 * The pose is null for an anchor from resolveCloudAnchor, whereas in ARCore a resolved anchor
	 * gains a pose.
	 */
	final Pose pose;
	private final String cloudAnchorId;
	private volatile CloudAnchorState state;

	Anchor(Pose pose, String cloudAnchorId) {
		this.pose = pose;
		this.cloudAnchorId = cloudAnchorId;
		this.state = cloudAnchorId == null ? CloudAnchorState.NONE : CloudAnchorState.TASK_IN_PROGRESS;
	}

	public CloudAnchorState getCloudAnchorState() {
		return state;
	}

	public String getCloudAnchorId() {
		return cloudAnchorId == null ? "" : cloudAnchorId;
	}

	/** Not in ARCore: what the cloud service would do. */
	public void setCloudAnchorState(CloudAnchorState state) {
		this.state = state;
	}
}
