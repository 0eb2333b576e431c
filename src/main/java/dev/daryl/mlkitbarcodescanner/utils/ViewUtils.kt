/*
 * Small extension helpers. getAspectRatio picks whichever CameraX ratio, 4:3 or 16:9, is nearer
 * the screen's long-to-short ratio; 1080x2340 gives about 2.17 and so 16:9, and ties go to 4:3.
 * showToast shows a long toast.
 */
package dev.daryl.mlkitbarcodescanner.utils

import android.content.Context
import android.util.DisplayMetrics
import android.widget.Toast
import androidx.camera.core.AspectRatio
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

fun DisplayMetrics.getAspectRatio(): Int {
    val ratio : Double = max(widthPixels, heightPixels).toDouble() / min(widthPixels, heightPixels)

    return if (abs(ratio - 4.0/3.0) <= abs(ratio - 16.0/9.0)) AspectRatio.RATIO_4_3
        else AspectRatio.RATIO_16_9
}

fun Context.showToast(message: String) {

    Toast.makeText(
        this,
        message,
        Toast.LENGTH_LONG
    ).show()

}
