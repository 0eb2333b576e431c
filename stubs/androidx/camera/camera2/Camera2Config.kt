// Stand-in for CameraX's Camera2 back end (androidx.camera:camera-camera2; no camera here): one back
// camera whose frames, ten a second to the ImageAnalysis use case, are the image file that the
// setting "camera.image" names, its luminance as the Y plane of YUV_420_888 frames.
package androidx.camera.camera2

import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.util.Range
import android.util.Rational
import android.util.Size
import android.view.Surface
import androidx.camera.core.*
import androidx.camera.core.concurrent.CameraCoordinator
import androidx.camera.core.impl.*
import androidx.camera.core.impl.SessionConfig
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.core.impl.utils.futures.Futures
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

object Camera2Config {
    /**
     * Every stream, supported resolution and the sensor rectangle use this one size, whatever size
     * a use case asks for.
     */
    private val SIZE = Size(640, 480)

    @JvmStatic
    fun defaultConfig(): CameraXConfig = CameraXConfig.Builder()
        .setCameraFactoryProvider { _, _, _, _, _, _ -> FileCameraFactory() }
        .setDeviceSurfaceManagerProvider { _, _, _ -> SurfaceManager() }
        .setUseCaseConfigFactoryProvider { UseCaseConfigFactory { type, _ -> useCaseDefaults(type) } }
        .build()

    private fun useCaseDefaults(type: UseCaseConfigFactory.CaptureType) = MutableOptionsBundle.create().apply {
        insertOption(UseCaseConfig.OPTION_DEFAULT_SESSION_CONFIG, SessionConfig.defaultEmptySessionConfig())
        // Both unpackers do nothing, so use case options never reach a capture session, as they
        // would with Camera2.
        insertOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER, SessionConfig.OptionUnpacker { _, _, _ -> })
        insertOption(UseCaseConfig.OPTION_DEFAULT_CAPTURE_CONFIG, CaptureConfig.defaultEmptyCaptureConfig())
        insertOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER, CaptureConfig.OptionUnpacker { _, _ -> })
        if (type == UseCaseConfigFactory.CaptureType.IMAGE_ANALYSIS)
            // ImageAnalysis gets FileFrames instead of an ImageReader, and only the maximum image
            // count is kept from the arguments.
            insertOption(ImageAnalysisConfig.OPTION_IMAGE_READER_PROXY_PROVIDER,
                ImageReaderProxyProvider { _, _, _, max, _ -> FileFrames(max) })
    }

    private class SurfaceManager : CameraDeviceSurfaceManager {
        override fun transformSurfaceConfig(mode: Int, id: String, format: Int, size: Size, useCase: StreamUseCase) =
            SurfaceConfig.create(SurfaceConfig.ConfigType.YUV, SurfaceConfig.ConfigSize.VGA)
        override fun getSuggestedStreamSpecs(mode: Int, id: String, existing: List<AttachedSurfaceInfo>,
            sizes: Map<UseCaseConfig<*>, List<Size>>, stabilization: Boolean, video: Boolean,
            featureCombo: Boolean, maxFrameRate: Boolean) =
            SurfaceStreamSpecQueryResult(sizes.mapValues { StreamSpec.builder(SIZE).build() }, emptyMap(), 30)
        override fun onCamerasUpdated(ids: List<String>) {}
    }

    private class FileCameraFactory : CameraFactory {
        private val camera = FileCamera()
        private val coordinator = object : CameraCoordinator {
            override fun getConcurrentCameraSelectors() = emptyList<List<CameraSelector>>()
            override fun getActiveConcurrentCameraInfos() = emptyList<CameraInfo>()
            override fun setActiveConcurrentCameraInfos(infos: List<CameraInfo>) {}
            override fun getPairedConcurrentCameraId(id: String): String? = null
            override fun getCameraOperatingMode() = CameraCoordinator.CAMERA_OPERATING_MODE_SINGLE
            override fun setCameraOperatingMode(mode: Int) {}
            override fun addListener(l: CameraCoordinator.ConcurrentCameraModeListener) {}
            override fun removeListener(l: CameraCoordinator.ConcurrentCameraModeListener) {}
            override fun shutdown() {}
            override fun onCamerasUpdated(ids: List<String>) {}
        }
        override fun getCamera(id: String) = camera
        override fun getAvailableCameraIds() = setOf("0")
        override fun getCameraCoordinator() = coordinator
        override fun getCameraManager(): Any? = null
        override fun getCameraPresenceSource(): Observable<List<CameraIdentifier>> =
            ConstantObservable.withValue(listOf(CameraIdentifier.create("0")))
        override fun onCameraIdsUpdated(ids: List<String>) {}
    }

    private class FileCamera : CameraInternal {
        private val state = LiveDataObservable<CameraInternal.State>().apply { postValue(CameraInternal.State.CLOSED) }
        private val info = FileCameraInfo()
        override fun open() = state.postValue(CameraInternal.State.OPEN)
        override fun close() = state.postValue(CameraInternal.State.CLOSED)
        override fun release() = Futures.immediateFuture<Void>(null)
        override fun getCameraState() = state
        /**
         * Attaching only marks the camera OPEN, and no capture session is configured.
         */
        override fun attachUseCases(useCases: Collection<UseCase>) = open()
        override fun detachUseCases(useCases: Collection<UseCase>) {}
        /**
         * These controls do nothing, where Camera2's drive the device.
         */
        override fun getCameraControlInternal() = CameraControlInternal.DEFAULT_EMPTY_INSTANCE
        override fun getCameraInfoInternal() = info
        override fun onUseCaseActive(useCase: UseCase) {}
        override fun onUseCaseInactive(useCase: UseCase) {}
        override fun onUseCaseUpdated(useCase: UseCase) {}
        override fun onUseCaseReset(useCase: UseCase) {}
    }

    private class FileCameraInfo : CameraInfoInternal {
        override fun getCameraId() = "0"
        override fun getLensFacing() = CameraSelector.LENS_FACING_BACK
        override fun getSensorRotationDegrees() = 0
        override fun getSensorRotationDegrees(relativeRotation: Int) = 0
        override fun hasFlashUnit() = false
        override fun getTorchState(): LiveData<Int> = MutableLiveData(TorchState.OFF)
        override fun getZoomState(): LiveData<ZoomState> = MutableLiveData()
        override fun getExposureState() = object : ExposureState {
            override fun getExposureCompensationIndex() = 0
            override fun getExposureCompensationRange() = Range(0, 0)
            override fun getExposureCompensationStep() = Rational.ZERO
            override fun isExposureCompensationSupported() = false
        }
        override fun getCameraState(): LiveData<CameraState> = MutableLiveData()
        override fun getImplementationType() = CameraInfo.IMPLEMENTATION_TYPE_FAKE
        override fun getCameraCharacteristics() = Any()
        override fun getPhysicalCameraCharacteristics(id: String): Any? = null
        override fun addSessionCaptureCallback(executor: Executor, callback: CameraCaptureCallback) {}
        override fun removeSessionCaptureCallback(callback: CameraCaptureCallback) {}
        override fun getCameraQuirks() = Quirks(emptyList())
        override fun getEncoderProfilesProvider() = EncoderProfilesProvider.EMPTY
        override fun getTimebase() = Timebase.UPTIME
        override fun getSupportedOutputFormats() = setOf(ImageFormat.YUV_420_888, ImageFormat.PRIVATE)
        override fun getSupportedResolutions(format: Int) = listOf(SIZE)
        override fun getSupportedHighResolutions(format: Int) = emptyList<Size>()
        override fun getSupportedDynamicRanges() = setOf(DynamicRange.SDR)
        override fun isHighSpeedSupported() = false
        override fun getSupportedHighSpeedFrameRateRanges() = emptySet<Range<Int>>()
        override fun getSupportedHighSpeedFrameRateRangesFor(size: Size) = emptySet<Range<Int>>()
        override fun getSupportedHighSpeedResolutions() = emptyList<Size>()
        override fun getSupportedHighSpeedResolutionsFor(range: Range<Int>) = emptyList<Size>()
        override fun getSensorRect() = Rect(0, 0, SIZE.width, SIZE.height)
        override fun isPreviewStabilizationSupported() = false
        override fun isVideoStabilizationSupported() = false
    }

    /** The sensor: while a listener is set, tells it of a new frame every 100 ms. */
    private class FileFrames(private val maxImages: Int) : ImageReaderProxy {
        private var listener: ImageReaderProxy.OnImageAvailableListener? = null
        private var executor: Executor? = null
        private val timer = Executors.newSingleThreadScheduledExecutor().apply {
            // Fires every 100 ms whether or not earlier frames were closed. maxImages is reported
            // but never enforced, whereas an ImageReader refuses to hand out more open images than
            // that.
            scheduleWithFixedDelay({ val l = listener; executor?.execute { l?.onImageAvailable(this@FileFrames) } },
                100, 100, TimeUnit.MILLISECONDS)
        }
        override fun acquireLatestImage() = readFrame()
        override fun acquireNextImage() = readFrame()
        override fun close() { timer.shutdown() }
        override fun getWidth() = SIZE.width
        override fun getHeight() = SIZE.height
        override fun getImageFormat() = ImageFormat.YUV_420_888
        override fun getMaxImages() = maxImages
        /**
         * There is no Surface, unlike an ImageReader, so nothing can render into this reader.
         */
        override fun getSurface(): Surface? = null
        override fun setOnImageAvailableListener(l: ImageReaderProxy.OnImageAvailableListener, e: Executor) { listener = l; executor = e }
        override fun clearOnImageAvailableListener() { listener = null }
    }

    private fun readFrame(): ImageProxy? {
        // Reads the file again for every frame, and gives null when the setting is unset or
        // ImageIO finds no reader for the file.
        val picture = System.getProperty("camera.image")?.let { ImageIO.read(File(it)) } ?: return null
        // Frames take the picture's own width and height, not SIZE.
        val (w, h) = picture.width to picture.height
        val y = ByteArray(w * h) { i ->
            val rgb = picture.getRGB(i % w, i / w)
            (((rgb shr 16 and 255) * 299 + (rgb shr 8 and 255) * 587 + (rgb and 255) * 114) / 1000).toByte()
        }
        // U and V share one buffer of 128s, so the frames carry no colour. (w+1)/2 rounds odd
        // sizes up, so 5 by 3 gives 3 by 2.
        val chroma = ByteArray((w + 1) / 2 * ((h + 1) / 2)) { 128.toByte() }
        return FrameProxy(Frame(w, h, arrayOf(plane(y, w), plane(chroma, (w + 1) / 2), plane(chroma, (w + 1) / 2))))
    }

    private fun plane(bytes: ByteArray, stride: Int) = object : Image.Plane() {
        override fun getRowStride() = stride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    }

    private class Frame(private val w: Int, private val h: Int, private val planes: Array<Image.Plane>) : Image() {
        private val time = System.nanoTime()
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getTimestamp() = time
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = planes
        /**
         * Closing frees nothing, so closing an ImageProxy returns no buffer to a reader.
         */
        override fun close() {}
    }

    private class FrameProxy(private val image: Frame) : ImageProxy {
        private var crop = Rect(0, 0, image.width, image.height)
        override fun close() = image.close()
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, image.width, image.height) }
        override fun getFormat() = image.format
        override fun getWidth() = image.width
        override fun getHeight() = image.height
        override fun getPlanes() = image.planes.map { p ->
            object : ImageProxy.PlaneProxy {
                override fun getRowStride() = p.rowStride
                override fun getPixelStride() = p.pixelStride
                override fun getBuffer() = p.buffer
            }
        }.toTypedArray<ImageProxy.PlaneProxy>()
        override fun getImageInfo() = object : ImageInfo {
            override fun getTagBundle() = TagBundle.emptyBundle()
            override fun getTimestamp() = image.timestamp
            // Rotation is always 0, and the tag bundle is always empty.
            override fun getRotationDegrees() = 0
            override fun populateExifData(builder: ExifData.Builder) {}
        }
        override fun getImage() = image
    }
}
