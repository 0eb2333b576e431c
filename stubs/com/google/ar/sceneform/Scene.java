// Stands in for Sceneform's com.google.ar.sceneform.Scene: the root of the nodes, with its update
// and peek-touch listeners.
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {
	public interface OnPeekTouchListener {
		void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
	}

	public interface OnUpdateListener {
		void onUpdate(FrameTime frameTime);
	}

	private final List<OnPeekTouchListener> peekListeners = new ArrayList<>();
	private final List<OnUpdateListener> updateListeners = new ArrayList<>();

	public void addOnPeekTouchListener(OnPeekTouchListener listener) {
		peekListeners.add(listener);
	}

	public void addOnUpdateListener(OnUpdateListener listener) {
		updateListeners.add(listener);
	}

	/**
	 * Peek listeners get a hit that names no node, while Sceneform hit-tests the nodes and passes
	 * them the touch.
	 */
	void onTouchEvent(MotionEvent event) {
		HitTestResult hit = new HitTestResult();
		for (OnPeekTouchListener l : new ArrayList<>(peekListeners)) {
			l.onPeekTouch(hit, event);
		}
	}

	void dispatchUpdate(FrameTime frameTime) {
		for (OnUpdateListener l : new ArrayList<>(updateListeners)) {
			l.onUpdate(frameTime);
		}
	}
}
