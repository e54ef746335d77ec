/*
 * Callback that reports which position's video was tapped, along with the tapped View.
 */
package callalia

import android.view.View

interface OnVideoClicklistner {
    fun onVideoClick(position : Int , view : View )
}
