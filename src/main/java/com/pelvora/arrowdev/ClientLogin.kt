/*
 * Runs the client sign-in screen: it reads a client name and password, checks them, and sends them
 * encrypted to the login service. onClick reads the two fields, validateField rejects empty input
 * or a missing connection, and requestForLogin runs the call on the io scheduler and handles the
 * reply on the main thread. A successful reply's encrypted fields are decrypted into
 * SessionManager and shared preferences before UserLogin opens. onCreate must run first, because
 * sessionManager, appUtils and dialog are lateinit and every later step uses them.
 */
package com.pelvora.arrowdev

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.model.ClientLoginModel
import com.pelvora.arrowdev.services.SessionManager
import commonclasses.AppUtils
import callalia.MdvrApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class ClientLogin : AppCompatActivity(), View.OnClickListener, TextWatcher  {
    lateinit var sessionManager: SessionManager
    private var clientName = ""
    private var password = ""
    private val TAG = javaClass.simpleName
    /**
     * Built lazily, so the service is only created on the first login request.
     */
    val mdvrApiServe by lazy { MdvrApiService.create(
        false, this,"") }
    private var observable: Void? = null
    /**
     * Holds the running login subscription so onDestroy can dispose it; each new request replaces
     * it.
     */
    private var disposable: Disposable? = null
    private var isConnected: Boolean? = false
    private lateinit var appUtils: AppUtils
    /**
     * A progress dialog that is shown when a request starts. The failure, success and error
     * branches each dismiss it.
     */
    private lateinit var dialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_login)
        sessionManager = SessionManager(this)
        appUtils = AppUtils(this)
        // Touches outside the dialog do not close it, so it stays up until the request ends.
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)

        findViewById<Button>(R.id.btn_client_login).setOnClickListener(this)
    }

    /**
     * Only the login button is handled; a null view or any other id does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_client_login -> {
                clientName = findViewById<EditText>(R.id.edt_clinet_name_login).text.toString()
                password = findViewById<EditText>(R.id.edt_client_password_login).text.toString()

                validateField(clientName, password)
            }

        }
    }

    override fun afterTextChanged(editable: Editable?) {
        TODO("not implemented")
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        TODO("not implemented")
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        TODO("not implemented")
    }

    /**
     * The checks run in a fixed order and stop at the first problem. For example, ("", "x") shows
     * only the client-name toast. A length of at most 0 only matches the empty string, so a name
     * made of spaces passes. The network is only checked once both fields are non-empty.
     */
    fun validateField(clientName: String, password: String) {
    Log.d(TAG, "" + clientName.length)

            if (clientName.length <= 0) {
            appUtils.showToastMessage(getString(R.string.Client_name_should_not_be_empty))
        } else if (password.length <= 0) {
            appUtils.showToastMessage(getString(R.string.Password_should_not_be_empty))
        } else {
            isConnected = appUtils.checkInternetConnection(this)
            if (isConnected!!) {
                requestForLogin(clientName, password)
            } else {
                appUtils.showToastMessage(getString(R.string.nointernet))
            }
        }
    }

    /**
     * Both credentials are encrypted before they are sent. Subscribing on io and observing on the
     * main thread keeps the network call off the UI thread while the dialog, toasts and navigation
     * run on it.
     */
    fun requestForLogin(clientName : String, password: String){
        dialog.show()

        val model = ClientLoginModel(Encrypted.encryptData(clientName),Encrypted.encryptData(password))

        Log.e(TAG,"naksahbdjahsbd: "+Encrypted.decryptData("39c322658d6da22ed0ef9d6412a0c24239c322658d6da22ed0ef9d6412a0c242D77C2E1D5D4A5F5FEB9292E8077F4304DB074BD10E52B4E12AD89C0D28F58D533A8C4D9CB58334D38BD52F5188C02C86"))

        disposable = mdvrApiServe.requestClientLogin(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->

                val decStatus=Encrypted.decryptData(result.status)
                val decMessage=Encrypted.decryptData(result.message)
                val decUrl=Encrypted.decryptData(result.url)

                // Only the exact decrypted status "failure" counts as rejection; any other status
                // is handled as success.
                if (decStatus == "failure") {

                val message = getString(R.string.Please_enter_valid_clientname_and_password)
                    Log.e(TAG, "requestForLogin: "+ message)
                appUtils.showToastMessage(message)
                    dialog.dismiss()
                } else {
                         val decLanguageId=Encrypted.decryptData(result.languageid)
                         val decMdvripaddress=Encrypted.decryptData(result.mdvripaddress)
                        // toInt throws if the decrypted text is not a number. Inside this RxJava
                        // lambda subscriber, that exception reaches the error callback and shows
                        // the server-error toast.
                        val decFcmenabled=Encrypted.decryptData(result.fcmenabled).toInt()
                        val decMdvrenabled=Encrypted.decryptData(result.mdvrenabled).toInt()
                        val decPasswordvalidation=Encrypted.decryptData(result.passwordvalidation).toInt()

                    dialog.dismiss()
                    Log.e(TAG, "requestForLogin: asndjnakjsdnjkansdjknaskjsndkjnaskdjn")



                    appUtils.setSharedPreference("isClientLogin", "true")
                    appUtils.setSharedPreference("baseUrl", decUrl)


                    // A value other than 0 or 1 leaves the stored flag unchanged; the same holds
                    // for the mdvr and password-validation flags below.
                    when (decFcmenabled) {
                        0 -> {
                            sessionManager.fcmEnabled = false
                        }
                        1 -> {
                            sessionManager.fcmEnabled = true
                        }
                    }


                    // A language code other than "ja" or "en" leaves both the session language and
                    // the locale as they were.
                    if(decLanguageId=="ja"){
                        sessionManager.languageId = "ja"
                        setLocale("ja")
                    }else if(decLanguageId=="en"){
                        sessionManager.languageId = "en"
                        setLocale("en")
                    }

                        // "NA" marks that there is no address, and it is stored as an empty
                        // string.
                        if(decMdvripaddress=="NA"){
                            sessionManager.mdvripaddress = ""
                        }else{
                            sessionManager.mdvripaddress = decMdvripaddress
                        }

                        when (decMdvrenabled) {
                            0 -> {
                                sessionManager.mdvrEnabled = false
                            }
                            1 -> {
                                sessionManager.mdvrEnabled = true
                            }
                        }

                        when (decPasswordvalidation) {
                            0 -> {
                                sessionManager.passwordValidation = false
                            }
                            1 -> {
                                sessionManager.passwordValidation = true
                            }
                        }



                    appUtils.setSharedPreference("account", clientName)
                    // The account name is stored as entered, while the password is encrypted again
                    // before it is saved.
                    appUtils.setSharedPreference("password", Encrypted.encryptData(password))
                    appUtils.clearIndividualSharedPrefreence("switchToClient")

                    val intent = Intent(this@ClientLogin, UserLogin::class.java)
                    startActivity(intent)
                    // finish removes this screen, so pressing back from UserLogin does not return
                    // to it.
                    finish()
                }
            }, { error ->
                Log.e(TAG, "requestForLogin:"+ error.message)
                Log.e(TAG, "requestForLogin:"+ error.localizedMessage)
                Log.e(TAG, "requestForLogin:"+ error.stackTrace)
                Log.e(TAG, "requestForLogin:"+ error.suppressed)
                Log.e(TAG, "requestForLogin:"+ error.cause)
                Log.e(TAG, "error while login = " + error.message)
                dialog.dismiss()
                appUtils.showToastMessage(getString(R.string.server_error))
            })

    }

    /**
     * Changes the locale in the activity's current resources configuration and applies it. Strings
     * looked up after this call use the new language, but text already shown keeps the old one.
     */
    fun setLocale(lang : String) {
        val locale = Locale(lang)
        val resources = resources
        val displayMetrics = resources.displayMetrics
        val configuration: Configuration = resources.configuration
        configuration.locale = locale
        resources.updateConfiguration(configuration, displayMetrics)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a late reply from reaching the callbacks, which would otherwise touch
        // the dialog or start UserLogin after this activity is destroyed.
        disposable?.dispose()
    }
}
