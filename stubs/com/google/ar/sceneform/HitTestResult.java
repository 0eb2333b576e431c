// Stands in for Sceneform's com.google.ar.sceneform.HitTestResult. Nothing is drawn here, so a
// touch hits no node.
package com.google.ar.sceneform;

public class HitTestResult {
	public Node getNode() {
		return null;
	}
}
