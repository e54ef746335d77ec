/*
 * Click callback that carries the item position and the View that was clicked.
 */
package callalia

import android.view.View

interface RecyclerViewOnItemClickListener {
    fun onItemClick(position : Int , view : View )
}
