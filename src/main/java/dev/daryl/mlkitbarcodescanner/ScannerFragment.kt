/*
 * The camera provider arrives asynchronously. Its future completes on the main thread, the result
 * goes into MainViewModel, and an observer of the view model's cameraProvider binds the preview
 * and analysis use cases. Frames reach analyze on one background thread and pass through the ML
 * Kit scanner. Each frame stays open until its scan completes, because CameraX delivers no newer
 * frame before the current one is closed. A successful read ends the activity through onRead,
 * which guards against the reads that keep arriving in the meantime.
 */
package dev.daryl.mlkitbarcodescanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import dev.daryl.mlkitbarcodescanner.utils.getAspectRatio
import dev.daryl.mlkitbarcodescanner.utils.setInsetPadding
import dev.daryl.mlkitbarcodescanner.utils.showToast
import java.util.concurrent.Executors

/**
 * The scanner: the back camera's preview, and an analysis of its frames that ends the activity
 * with the first barcode read, its value in the result's extra BARCODE_VALUE.
 */
class ScannerFragment : Fragment() {

    companion object {
        /**
         * Key of the result extra that carries the barcode text.
         */
        const val BARCODE_VALUE = "barcode"
    }

    private lateinit var previewView: PreviewView
    private val scanner = BarcodeScanning.getClient()
    /**
     * A single thread keeps analyze calls one at a time; it is shut down only in onDestroy, so it
     * serves every view this fragment creates.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        previewView = PreviewView(requireContext())
        previewView.setInsetPadding(paddingTop = true, paddingBottom = true)
        return previewView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model and the provider it holds outlive a
        // configuration change.
        val viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        val providerFuture = ProcessCameraProvider.getInstance(requireContext())
        // The listener runs on the main thread after the future completes, so get() returns at
        // once without blocking.
        providerFuture.addListener({ viewModel.setCameraProvider(providerFuture.get()) },
            ContextCompat.getMainExecutor(requireContext()))
        // Tied to the view's lifecycle, so binding happens only while a view exists; a recreated
        // view gets the provider that is already held.
        viewModel.cameraProvider.observe(viewLifecycleOwner) { bindCamera(it) }
    }

    private fun bindCamera(cameraProvider: ProcessCameraProvider) {
        // Preview and analysis request the same ratio from the display metrics, so the analysed
        // frames have the shape the user sees.
        val aspectRatio = resources.displayMetrics.getAspectRatio()
        val preview = Preview.Builder().setTargetAspectRatio(aspectRatio).build()
        preview.setSurfaceProvider(previewView.surfaceProvider)
        // KEEP_ONLY_LATEST drops frames that arrive while one is still open, so a slow scan never
        // builds a queue; it only skips frames.
        val analysis = ImageAnalysis.Builder().setTargetAspectRatio(aspectRatio)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
        analysis.setAnalyzer(analysisExecutor) { analyze(it) }
        // Clears the use cases from an earlier bind, so a second delivery of the provider replaces
        // the preview and analysis instead of adding to them.
        cameraProvider.unbindAll()
        cameraProvider.bindToLifecycle(viewLifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
    }

    @androidx.annotation.OptIn(ExperimentalGetImage::class)
    private fun analyze(imageProxy: ImageProxy) {
        // A proxy with no media image is closed at once and skipped; if it were left open, no
        // further frames would arrive.
        val mediaImage = imageProxy.image ?: return imageProxy.close()
        // process is asynchronous, so closing sits in the complete listener, which runs after
        // success and failure alike. A failed scan is dropped and the next frame tries again.
        // Among the barcodes found, the first non-null raw value is used; if there is none,
        // nothing happens.
        scanner.process(InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees))
            .addOnSuccessListener { barcodes -> barcodes.firstNotNullOfOrNull { it.rawValue }?.let { onRead(it) } }
            .addOnCompleteListener { imageProxy.close() }
    }

    private fun onRead(value: String) {
        // Frames analysed before the activity ends may read the code again.
        val activity = activity ?: return
        // finish sets isFinishing, so only the first read shows its toast and sets the result.
        if (activity.isFinishing) return
        activity.showToast(value)
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(BARCODE_VALUE, value))
        activity.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets a running analysis finish but accepts no new frames.
        analysisExecutor.shutdown()
    }
}
