// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common, not on Maven Central): holds the
// luminance (Y plane) of a camera frame for the barcode detector.
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(
    val luminance: ByteArray, val rowStride: Int, val width: Int, val height: Int, val rotationDegrees: Int
) {
    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            // Only the Y plane is copied, and the chroma is dropped.
            val plane = image.planes[0]
            val buffer = plane.buffer.duplicate()
            val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
            return InputImage(bytes, plane.rowStride, image.width, image.height, rotationDegrees)
        }
    }
}
