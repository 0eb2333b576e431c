/*
 * Listener that FormScrollContainer calls with every touch event it dispatches.
 */
package app.ar;

import android.view.MotionEvent;

/**
 * Receives the touch events (down, moves, up) of a drag on a form's scroll container.
 */
public interface DragEventListener {
    void onDragEvent(MotionEvent event);
}
