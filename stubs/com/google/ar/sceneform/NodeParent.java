// Stands in for Sceneform's com.google.ar.sceneform.NodeParent: holds child nodes.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NodeParent {
	final List<Node> children = new ArrayList<>();

	public final List<Node> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public final void addChild(Node child) {
		child.setParent(this);
	}
}
