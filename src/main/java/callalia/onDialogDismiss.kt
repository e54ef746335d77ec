/*
 * Single-method callback that passes a Boolean isDismiss flag to its listener.
 */
package callalia

interface onDialogDismiss{
    fun dismissDialog(isDismiss : Boolean)
}
