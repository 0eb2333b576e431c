/*
 * Runs the barcode scanner the way an app would. A caller activity starts it for a result through
 * BarcodeCaptureWrapper, and the image path reaches the camera through the camera.image system
 * property. The main looper is then pumped until the scanner finishes or the time runs out. Tests
 * feed the scanner's result back to the caller to check the request code, the result code and the
 * returned text.
 */
package dev.daryl.mlkitbarcodescanner

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.camera.camera2.Camera2Config
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The scanner started as a caller would, its camera showing an image file made for the run. */
@RunWith(RobolectricTestRunner::class)
class BarcodeScannerTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * Records whatever result reaches it, so tests can check the request code, result code and
     * data together. It stays null until a result arrives.
     */
    class Caller : Activity() {
        var result: Triple<Int, Int, Intent?>? = null
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            result = Triple(requestCode, resultCode, data)
        }
    }

    /**
     * The camera provider is process-wide, so it is configured before each test and shut down
     * after. configureInstance cannot be called again until shutdown.
     */
    @Before fun camera() = ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig())

    @After fun stopCamera() {
        ProcessCameraProvider.shutdown().get()
        // Cleared so that the next test's image path is the only one set.
        System.clearProperty("camera.image")
    }

    private fun image(qrText: String?): File {
        // With null text the matrix is null, so every pixel falls to white and the frame holds no
        // code. Dark modules become black (0) and the rest white (0xFFFFFF).
        val matrix = qrText?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, 240, 240) }
        val picture = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 240) for (y in 0 until 240) picture.setRGB(x, y, if (matrix?.get(x, y) == true) 0 else 0xFFFFFF)
        // TemporaryFolder gives each test its own folder, so the fixed name frame.png never
        // clashes.
        return folder.newFile("frame.png").also { ImageIO.write(picture, "png", it) }
    }

    /** Starts the scanner from [caller] on [image]; runs the main looper for [millis] or until the scanner ends. */
    private fun scan(caller: Caller, image: File, millis: Long): MainActivity {
        System.setProperty("camera.image", image.path)
        BarcodeCaptureWrapper().startBarcodeActivity(caller)
        val started = shadowOf(caller).nextStartedActivityForResult
        // The wrapper starts the scanner with request code 9001, and the caller's result later
        // carries the same code back.
        assertEquals(9001, started.requestCode)
        // Robolectric only records the start without launching anything, so the scanner is built
        // from the captured intent.
        val scanner = Robolectric.buildActivity(MainActivity::class.java, started.intent).setup().get()
        val end = System.currentTimeMillis() + millis
        // Idling the main looper lets posted work run, and the 20 ms sleep gives work on other
        // threads time to post back.
        while (!scanner.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return scanner
    }

    private fun returnResult(caller: Caller, scanner: MainActivity) {
        val shadow = shadowOf(scanner)
        // Robolectric does not deliver a finished activity's result on its own, so this hands the
        // scanner's result code and intent to the caller's onActivityResult.
        shadowOf(caller).receiveResult(scanner.intent, shadow.resultCode, shadow.resultIntent)
    }

    @Test fun qrCodeTextReturnsToTheCaller() {
        val caller = Robolectric.buildActivity(Caller::class.java).setup().get()
        // The loop returns as soon as the scanner finishes, so the 15-second limit only comes into
        // play when no code is found.
        val scanner = scan(caller, image("https://example.org/item/42"), 15000)
        assertTrue(scanner.isFinishing)
        // The scanned text is also shown as a toast.
        assertEquals("https://example.org/item/42", ShadowToast.getTextOfLatestToast())
        returnResult(caller, scanner)
        val (requestCode, resultCode, data) = caller.result!!
        assertEquals(9001, requestCode)
        assertEquals(Activity.RESULT_OK, resultCode)
        assertEquals("https://example.org/item/42", data!!.getStringExtra(ScannerFragment.BARCODE_VALUE))
    }

    @Test fun imageWithoutCodeKeepsScannerOpen() {
        val caller = Robolectric.buildActivity(Caller::class.java).setup().get()
        // Two seconds pass without a result, and the scanner must still be open, with no result
        // and no toast.
        val scanner = scan(caller, image(null), 2000)
        assertFalse(scanner.isFinishing)
        assertNull(shadowOf(scanner).resultIntent)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test fun backKeyCancels() {
        val caller = Robolectric.buildActivity(Caller::class.java).setup().get()
        // 300 ms only lets the scanner start, and back is pressed before any result can arrive.
        val scanner = scan(caller, image(null), 300)
        scanner.onBackPressed()
        assertTrue(scanner.isFinishing)
        returnResult(caller, scanner)
        // Cancelling returns RESULT_CANCELED with no data, under the same request code.
        assertEquals(Triple(9001, Activity.RESULT_CANCELED, null), caller.result)
    }
}
