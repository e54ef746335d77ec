/*
 * Bundles helpers around the default SharedPreferences, toasts, a loading dialog, a connectivity
 * check and an update prompt for the Splash screen. Reads return the text "noval" rather than null
 * when a key is missing. showProgressDialog stores the dialog it builds in a field and
 * dismissDialog closes that same one, so showProgressDialog must run first.
 */
package commonclasses

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.preference.PreferenceManager
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.pelvora.arrowdev.R
import com.pelvora.arrowdev.Splash

class AppUtils(private var context: Context) {

    private var sp: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * One editor serves every write below and each write commits at once; clearSharedPreference
     * empties the whole default file, not only keys this class wrote.
     */
    private var editor: SharedPreferences.Editor? = sp?.edit()
    private val TAG: String = this.javaClass.simpleName
    private var dialog: AlertDialog? = null
    private var builder: AlertDialog.Builder? = null



    //This Function is to store the details into Shared preferences
    fun setSharedPreference(key: String, value: String) {
        editor?.putString(key, value)
        editor?.commit()
    }
    fun setSharedPreferenceList(key: String, value: MutableSet<String>) {
        editor?.putStringSet(key, value)
        editor?.commit()
    }

    //This function is to get values from Shared preference
    fun getSharedPrefernce(key: String): String {
        var preference: String
        if (sp!!.contains(key)) {
            Log.d(TAG, "if___contain key")
            preference = sp!!.getString(key, "")!!
        } else {
            Log.d(TAG, "else___Not contain key")
            // Missing keys yield "noval", so callers must test for that value rather than for an
            // empty string.
            preference = "noval"
        }
        return preference
    }
    fun getSharedPrefernceList(key: String): MutableSet<String> {
        var preference: MutableSet<String> =  mutableSetOf()
        if (sp!!.contains(key)) {
            Log.d(TAG, "if___contain key")
            // Android expects the set from getStringSet not to be modified, so a caller needing to
            // change it should work on a copy; a missing key instead gives a new set holding only
            // "noval".
            preference = sp!!.getStringSet(key,null)!!
        } else {
            Log.d(TAG, "else___Not contain key")
            preference.add("noval")
        }
        return preference
    }

    /*This function is to clear all values from Shared preference*/
    fun clearSharedPreference() {
        editor?.clear()
        editor?.commit()
    }

    //This function is to remove individual  values from Shared preference.
    fun clearIndividualSharedPrefreence(key: String) {
        editor?.remove(key)
        editor?.commit()
    }

    fun showToastMessage(msg:String){
        Toast.makeText(context,msg,Toast.LENGTH_LONG).show()
    }

    /**
     * Builds the dialog without showing it, so the caller calls show() on the returned value;
     * calling again replaces the stored dialog, so dismissDialog only closes the latest one.
     */
    fun showProgressDialog(context: Context): AlertDialog {

        builder = AlertDialog.Builder(context)
        builder?.setCancelable(true)
        builder?.setView(R.layout.layout_loading_dialog)

        dialog = builder?.create()
        return dialog!!
    }

    fun dismissDialog(){
        // Throws NullPointerException if showProgressDialog has never run on this instance.
        dialog!!.dismiss()
    }

    fun checkInternetConnection(context: Context):Boolean{
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo

        // activeNetworkInfo is null when there is no default network, which counts as not
        // connected.
        val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected
        Log.d(TAG, "is connected  -- >$isConnected")
        if (!isConnected) {
            return false
        }
        return true
    }

    fun validateString(str: String?): Boolean {
        // Rejects null, "" and the literal text "null"; for example "abc" passes while "null"
        // fails.
        return str != null && str.length > 0 && str != "null"
    }

    fun showDailog(mActivity: Splash) {


        // setCancelable(false) means back or an outside tap cannot close it, so the user must pick
        // Exit, which finishes the Splash activity, or Update.
        android.app.AlertDialog.Builder(mActivity)
            .setTitle("Update Required!")
            .setCancelable(false)
            .setMessage("" + mActivity.applicationContext.resources.getString(R.string.app_upto_date))
            .setNegativeButton("Exit") { di, i ->
                di.dismiss()
                mActivity.finish()
            }
            .setPositiveButton("Update") { dialogInterface, i ->
                val appPackageName = mActivity.applicationContext.packageName
                try {
                    ContextCompat.startActivity(
                        mActivity,
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        ), null
                    )

                } catch (anfe: ActivityNotFoundException) {

                    // Reached when no installed app handles the market: scheme; the same package
                    // id then opens as a Play Store web page.
                    ContextCompat.startActivity(
                        mActivity,
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        ), null
                    )
                }
            }.setIcon(android.R.drawable.ic_dialog_alert).show()

    }
}
