/*
 * Holds the camera provider as LiveData for observers. setCameraProvider uses postValue, so it can
 * be called from a background thread, and observers get the value later on the main thread.
 */
package dev.daryl.mlkitbarcodescanner

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainViewModel: ViewModel() {

    private val _cameraProvider = MutableLiveData<ProcessCameraProvider>()

    val cameraProvider: LiveData<ProcessCameraProvider>
        get() = _cameraProvider

    fun setCameraProvider(processCameraProvider: ProcessCameraProvider){
        _cameraProvider.postValue(processCameraProvider)
    }
}
