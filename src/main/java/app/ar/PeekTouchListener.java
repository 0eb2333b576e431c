/*
 * Forwards touches whose hit test finds no scene node to the fragment's host; touches that land on
 * a node are ignored here.
 */
package app.ar;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene;

final class PeekTouchListener implements Scene.OnPeekTouchListener
{

    private ArSceneFragment fragment;

    PeekTouchListener(ArSceneFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onPeekTouch(HitTestResult hit, MotionEvent e)
    {
        if (hit.getNode() == null)
        {
            // Touches that hit no node are handed to the host.
            this.fragment.host.onTouch(e);
        }
    }
}
