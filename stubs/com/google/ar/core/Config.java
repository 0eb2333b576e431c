// Stands in for ARCore's com.google.ar.core.Config: only the cloud anchor mode is read.
package com.google.ar.core;

public class Config {
	public enum CloudAnchorMode { DISABLED, ENABLED }

	private CloudAnchorMode cloudAnchorMode = CloudAnchorMode.DISABLED;

	/**
	 * The session argument is ignored in this stub.
	 */
	public Config(Session session) {
	}

	public Config setCloudAnchorMode(CloudAnchorMode mode) {
		cloudAnchorMode = mode;
		return this;
	}

	public CloudAnchorMode getCloudAnchorMode() {
		return cloudAnchorMode;
	}
}
