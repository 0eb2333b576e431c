// Stand-in for ML Kit's BarcodeScanning (com.google.mlkit:barcode-scanning, not on Maven Central):
// its on-device detector is replaced by ZXing, which decodes the frame's luminance off the main
// thread; the task's listeners run on the main thread, as ML Kit's do.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.Executors

object BarcodeScanning {
    private val executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun getClient(): BarcodeScanner = object : BarcodeScanner {
        // Rotation is ignored and at most one code is returned, while ML Kit rotates the image and
        // returns every code.
        override fun process(image: InputImage) = Tasks.call(executor) {
            val source = PlanarYUVLuminanceSource(image.luminance, image.rowStride, image.height,
                0, 0, image.width, image.height, false)
            try {
                listOf(Barcode(MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text))
            } catch (e: NotFoundException) {
                emptyList()
            }
        }
    }
}
