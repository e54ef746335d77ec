package commonclasses

import android.content.Context
import android.media.MediaRecorder
import android.view.SurfaceHolder
import android.view.SurfaceView

import java.io.File

/**
 * A SurfaceView that holds the given MediaRecorder and registers itself for its own surface
 * callbacks.
 */
class RecoderPreview(context: Context?,tempRecoder:MediaRecorder) :SurfaceView(context), SurfaceHolder.Callback {

    val TAG = this.javaClass.simpleName

    /*A surface is a section of memory which holds drawn objects and information about these objects, and it gets sent to the screen to be displayed.

    Each object(Surface. View) in an Android application has a surface provided by the framework, and all the objects which are inside this object are drawn to their parent object surface,
    at the end all surfaces are composed
    in ONE SINGLE surface which is send to the screen.*/
    var surfaceHolder:SurfaceHolder?=null
    var mediaRecoder:MediaRecorder? = tempRecoder
    var fileName:File? = null

    init {
        surfaceHolder = holder
        // Registering here means the surface lifecycle events below are delivered to this view.
        surfaceHolder?.addCallback(this)
        // This only builds the path "recodedvideo" under the app's private files directory.
        // Nothing creates the file here.
        fileName = File(context?.filesDir, "recodedvideo")
    }
    override fun surfaceCreated(p0: SurfaceHolder) {
        TODO("Not yet implemented")
    }

    override fun surfaceChanged(p0: SurfaceHolder, p1: Int, p2: Int, p3: Int) {
        TODO("Not yet implemented")
    }

    override fun surfaceDestroyed(p0: SurfaceHolder) {
        TODO("Not yet implemented")
    }
}
