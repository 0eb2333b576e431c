// Stand-in for CameraX's PreviewView (androidx.camera:camera-view, not on the class path): the
// camera here has no picture to show, so the view declines the preview surface.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.Preview

/**
 * With no AttributeSet constructor, layout XML cannot inflate this view.
 */
class PreviewView(context: Context) : FrameLayout(context) {
    val surfaceProvider = Preview.SurfaceProvider { request -> request.willNotProvideSurface() }
}
