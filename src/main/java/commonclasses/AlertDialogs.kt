/*
 * Shows a Yes/No confirmation where Yes wipes the default SharedPreferences and opens ClientLogin,
 * and No just closes the dialog.
 */
package commonclasses

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.pelvora.arrowdev.ClientLogin

/**
 * The instance is itself the listener for both buttons, so onClick receives every press and tells
 * them apart by which.
 */
class AlertDialogs(context: Context) : DialogInterface.OnClickListener {

    private var flag:String=""
    private var context: Context? = context
    private var sp: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
    private var editor: SharedPreferences.Editor? = sp?.edit()

    fun showAlertDialog(msg:String){
        var builder = AlertDialog.Builder(context)
        builder.setMessage(msg)
        builder.setPositiveButton("Yes",this)
        builder.setNegativeButton("No",this)
        builder.show()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE){
            editor?.clear()
            editor?.commit()
            // CLEAR_TOP removes activities above an existing ClientLogin in the task, and NEW_TASK
            // lets the start succeed when context is not an Activity.
            context?.startActivity(Intent(context,ClientLogin::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }else if (which == DialogInterface.BUTTON_NEGATIVE){
            dialog?.dismiss()
        }
    }





}
