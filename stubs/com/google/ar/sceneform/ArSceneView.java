// Stands in for Sceneform's com.google.ar.sceneform.ArSceneView. There is no camera or renderer
// here: a frame is rendered when there is something new to see, which a run hands over in the
// system property ar.feed, steps split by ';', one a frame: "image NAME FULL_TRACKING",
// "image NAME LAST_KNOWN_POSE", "image NAME STOPPED", "cloud N STATE" (the N-th cloud anchor of
// the session, from 0; the step waits until it exists) and "touch X Y".
package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.ar.core.Anchor;
import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;

import java.util.ArrayDeque;
import java.util.List;

public class ArSceneView extends SurfaceView {
	private final Scene scene = new Scene();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayDeque<String> feed = new ArrayDeque<>();
	private Session session;
	private Frame frame;
	private boolean resumed;
	private boolean scheduled;

	public ArSceneView(Context context) {
		super(context);
		for (String step : System.getProperty("ar.feed", "").split(";")) {
			if (!step.trim().isEmpty()) {
				feed.add(step.trim());
			}
		}
	}

	public Scene getScene() {
		return scene;
	}

	public Session getSession() {
		return session;
	}

	public Frame getArFrame() {
		return frame;
	}

	public void setupSession(Session session) {
		this.session = session;
		session.onCloudAnchor = this::scheduleFrame;
	}

	public void resume() {
		resumed = true;
		scheduleFrame();
	}

	public void pause() {
		resumed = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scene.onTouchEvent(event);
		return true;
	}

	/** Renders one frame: the next step of the feed, then the scene's update listeners. */
	public void doFrame(long frameTimeNanos) {
		String step = feed.peek();
		boolean done = step != null && apply(step.split("\\s+"));
		if (done) {
			feed.poll();
		}
		frame = session.update();
		scene.dispatchUpdate(new FrameTime(frameTimeNanos));
		// Unlike Sceneform, a step that is not done gets no new frame. For example, "cloud 1
		// SUCCESS" while only one cloud anchor exists waits until onCloudAnchor reports another
		// one.
		if (done) {
			scheduleFrame();
		}
	}

	private void scheduleFrame() {
		// Frames run only while feed steps remain, while Sceneform renders every display frame
		// while resumed.
		if (resumed && !scheduled && !feed.isEmpty()) {
			scheduled = true;
			handler.post(() -> {
				scheduled = false;
				if (resumed) {
					doFrame(System.nanoTime());
				}
			});
		}
	}

	private boolean apply(String[] w) {
		switch (w[0]) {
		case "image":
			session.feedImage(w[1], w[2].equals("STOPPED") ? null : AugmentedImage.TrackingMethod.valueOf(w[2]));
			return true;
		case "cloud":
			List<Anchor> anchors = session.getCloudAnchors();
			int n = Integer.parseInt(w[1]);
			if (n >= anchors.size()) {
				return false;
			}
			anchors.get(n).setCloudAnchorState(Anchor.CloudAnchorState.valueOf(w[2]));
			return true;
		case "touch":
			MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]), 0);
			dispatchTouchEvent(e);
			e.recycle();
			return true;
		default:
			throw new IllegalArgumentException("ar.feed step: " + String.join(" ", w));
		}
	}
}
