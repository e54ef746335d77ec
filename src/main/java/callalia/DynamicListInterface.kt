/*
 * Callback that gives a listener the DynamicModel list and the clicked View.
 */
package callalia

import android.view.View

import model.DynamicModel

interface DynamicListInterface {
    fun onItemClick(dynamicModel : List<DynamicModel>, view : View)
}
