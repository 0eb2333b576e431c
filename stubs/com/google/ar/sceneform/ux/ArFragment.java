// Stands in for Sceneform's com.google.ar.sceneform.ux.ArFragment: a fragment showing an
// ArSceneView whose Session it creates and configures on resume, updated once a frame.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Scene;

public class ArFragment extends Fragment implements Scene.OnUpdateListener {
	private ArSceneView arSceneView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		arSceneView = new ArSceneView(requireContext());
		arSceneView.getScene().addOnUpdateListener(this);
		arSceneView.getViewTreeObserver().addOnWindowFocusChangeListener(this::onWindowFocusChanged);
		return arSceneView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Creates the session without asking for camera permission or checking ARCore, both of
		// which Sceneform's fragment does first.
		if (arSceneView.getSession() == null) {
			Session session = new Session(requireContext());
			session.configure(getSessionConfiguration(session));
			arSceneView.setupSession(session);
		}
		arSceneView.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		arSceneView.pause();
	}

	protected Config getSessionConfiguration(Session session) {
		return new Config(session);
	}

	protected void onWindowFocusChanged(boolean hasFocus) {
	}

	public ArSceneView getArSceneView() {
		return arSceneView;
	}

	@Override
	public void onUpdate(FrameTime frameTime) {
	}
}
