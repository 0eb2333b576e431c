/*
 * Exercises LottieAnimatorWidget on a real view inside a Robolectric activity, feeding it JSON
 * built by animation() from app assets, a raw resource that Host makes up, or a loopback HTTP
 * server. JUnit builds a new test instance, and with it a new Host, widget and visible container,
 * for every test. LottieTask.EXECUTOR is a static shared by all tests: it is swapped for one that
 * runs tasks at once before each test and put back after, so loaded() can read the composition
 * right after setAnimationSource. Playback moves only as the main looper is idled.
 */
package com.torlatia.lottieanimation

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieTask
import com.sun.net.httpserver.HttpServer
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
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.Executor
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The widget on a real LottieAnimatorView in an activity, with small animations made here. */
@RunWith(RobolectricTestRunner::class)
class LottieAnimatorWidgetTest {
    @get:Rule val folder = TemporaryFolder()

    companion object {
        // Saved when the companion is first loaded, before any test swaps the executor, so @After
        // can put back the library's own.
        private val lottieExecutor = LottieTask.EXECUTOR

        /** A Lottie animation of [frames] frames at 30 fps. */
        fun animation(frames: Int) = """{"v":"5.7.0","fr":30,"ip":0,"op":$frames,"w":64,"h":64,"layers":[]}"""
    }

    /** Shows a raw resource "anim" (10 frames) besides the app's own resources. */
    class RawResources(base: Resources) : Resources(base.assets, base.displayMetrics, base.configuration) {
        /**
         * Only the name "anim" of type raw gets the made-up id; every other lookup goes to the
         * real resources.
         */
        override fun getIdentifier(name: String, defType: String, defPackage: String) =
            if (name == "anim" && defType == "raw") 0x7f990001 else super.getIdentifier(name, defType, defPackage)
        /**
         * Each open returns a new stream over the 10-frame JSON, so the resource can be read more
         * than once.
         */
        override fun openRawResource(id: Int): InputStream =
            if (id == 0x7f990001) animation(10).byteInputStream()
            else super.openRawResource(id)
    }

    class Host : AppCompatActivity() {
        /**
         * Lazy, so RawResources is built on first use, after the activity is attached and
         * super.getResources() has a base to read from.
         */
        private val raw by lazy { RawResources(super.getResources()) }
        private val app by lazy {
            object : ContextWrapper(super.getApplicationContext()) { override fun getResources() = raw }
        }
        /**
         * The application context answers with RawResources too, so code reaching resources
         * through either context finds "anim".
         */
        override fun getApplicationContext(): Context = app
        override fun getResources() = raw
    }

    private val host = Robolectric.buildActivity(Host::class.java).setup().get()
    private val widget = LottieAnimatorWidget(host).apply { createKonyWidget() }
    private val container = FrameLayout(host).also {
        host.setContentView(it)
        // the window manager of a device tells the window it is shown; Lottie plays only then
        host.window.decorView.viewRootImpl.dispatchAppVisibility(true)
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Lottie loads on the calling thread: the source is in the view when setAnimationSource returns
    @Before fun loadAtOnce() { LottieTask.EXECUTOR = Executor { it.run() } }
    @After fun loadInBackground() { LottieTask.EXECUTOR = lottieExecutor }

    /** Puts files into the app's assets, as an APK's assets/ folder would. */
    private fun assets(vararg files: Pair<String, String>) {
        val zip = folder.newFile("assets.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            files.forEach { (name, text) -> out.putNextEntry(ZipEntry("assets/$name")); out.write(text.toByteArray()) }
        }
        host.assets.addAssetPath(zip.path)
    }

    /** The length in frames of the animation that the view holds. */
    private fun loaded() = Math.round(widget.getWidget().composition!!.endFrame).toFloat()

    @Test fun assetAutoplaysInItsContainerToTheEndAndCleansUp() {
        assets("clip.json" to animation(30))
        assertEquals(1, widget.show(container))
        var ends = 0
        widget.setAnimationListeners(object : LottieAnimatorListener {
            override fun onAnimationEnd() { ends++ }
            override fun onAnimationStart() {}
        })
        widget.setAnimationSource("clip.json")
        assertEquals(30f, loaded())
        assertTrue(widget.isAnimating())
        // 30 frames at 30 fps last 1 s, so 2 s of looper time reach the end, and the end listener
        // has run exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(widget.isAnimating())
        assertEquals(1, ends)

        widget.cleanup(container)
        assertEquals(0, container.childCount)
        assertNull(widget.animation_file_location)
    }

    @Test fun rawResourceWinsOverAssetOfTheSameName() {
        // The asset holds 30 frames and the raw resource 10; loading 10 shows that "anim.json"
        // resolves to raw "anim" first.
        assets("anim.json" to animation(30))
        widget.setAnimationSource("anim.json")
        assertEquals(10f, loaded())
    }

    @Test fun urlSourceLoadsFromServerWithoutAutoplay() {
        // Port 0 lets the system choose a free loopback port; the URL below reads the chosen one
        // back from server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/a.json") { ex ->
            val body = animation(45).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            widget.setAutoPlay(false)
            widget.setAnimationSource("http://${server.address.hostString}:${server.address.port}/a.json")
            assertEquals(45f, loaded())
            assertFalse(widget.isAnimating())
        } finally {
            // stop(0) in finally frees the port without delay even when an assertion fails.
            server.stop(0)
        }
    }

    @Test fun controlsReachTheView() {
        assets("clip.json" to animation(30))
        widget.show(container)
        widget.setAutoPlay(false)
        widget.setAnimationSource("clip.json")
        // Called only to fail early if the source did not load before the controls are tried.
        loaded()
        val view = widget.getWidget()
        widget.playAnimation()
        assertTrue(widget.isAnimating())
        widget.pauseAnimation()
        assertFalse(widget.isAnimating())
        widget.resumeAnimation()
        assertTrue(widget.isAnimating())
        widget.cancelAnimation()
        assertFalse(widget.isAnimating())

        widget.setAnimationSpeed(3)
        assertEquals(3f, view.speed)
        // The widget's count is total plays and the view's is repeats after the first: 3 becomes
        // 2, 1 becomes 0.
        widget.setRepeatCount(3)
        assertEquals(2, view.repeatCount)
        widget.setRepeatCount(1)
        assertEquals(0, view.repeatCount)
        // Mode names are matched in upper and in mixed case, as "REVERSE" and "Restart" show.
        widget.setRepeatMode("REVERSE")
        assertEquals(LottieDrawable.REVERSE, view.repeatMode)
        widget.setRepeatMode("Restart")
        assertEquals(LottieDrawable.RESTART, view.repeatMode)
        // Fit to dimensions stretches with FIT_XY, while keeping the aspect ratio uses FIT_CENTER.
        widget.setScaleMode("fit to dimensions")
        assertEquals(ImageView.ScaleType.FIT_XY, view.scaleType)
        widget.setScaleMode("Maintain Aspect Ratio")
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.scaleType)
    }
}
