// Stands in for ARCore's com.google.ar.core.Frame: the trackables updated since the last frame.
package com.google.ar.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Frame {
	/**
	 * Only the updated trackables are kept, with no camera pose or image.
	 */
	private final List<Trackable> updated;

	Frame(List<Trackable> updated) {
		this.updated = updated;
	}

	public <T extends Trackable> Collection<T> getUpdatedTrackables(Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Trackable t : updated) {
			if (type.isInstance(t)) {
				out.add(type.cast(t));
			}
		}
		return out;
	}
}
