// Stands in for Sceneform's com.google.ar.sceneform.Node: a place in the scene graph that may
// carry a renderable (nothing is drawn here).
package com.google.ar.sceneform;

import com.google.ar.sceneform.rendering.ModelRenderable;

/**
 * There is no transform or scene callback, and only the parent and the renderable are kept.
 */
public class Node extends NodeParent {
	private NodeParent parent;
	private ModelRenderable renderable;

	public void setParent(NodeParent parent) {
		if (this.parent != null) {
			this.parent.children.remove(this);
		}
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public final NodeParent getParent() {
		return parent;
	}

	public void setRenderable(ModelRenderable renderable) {
		this.renderable = renderable;
	}

	public ModelRenderable getRenderable() {
		return renderable;
	}
}
