/*
 * Signs a user in. The login button reads the two text fields. validateField checks them in order
 * and, when the device is online, requestForLogin encrypts both values and sends them through the
 * lazily built MdvrApiService on an RxJava chain. The decrypted reply either shows an error toast,
 * or saves the user's id and name and opens HomeActivity. The progress dialog, AppUtils and
 * SessionManager are built in onCreate and must exist before any click handler runs. A second
 * button asks for confirmation and moves to ClientLogin instead.
 */
package com.pelvora.arrowdev

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.pelvora.arrowdev.commonclasses.Encrypted
import com.pelvora.arrowdev.model.UserLoginModel
import com.pelvora.arrowdev.services.SessionManager

import commonclasses.AppUtils

import callalia.MdvrApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

class UserLogin : AppCompatActivity(), View.OnClickListener {
    private lateinit var appUtils: AppUtils
    private lateinit var dialog: AlertDialog
    private lateinit var session: SessionManager
    /**
     * Holds the login subscription so onDestroy can dispose it, and the result callback then no
     * longer reaches a finished activity.
     */
    private var disposable: Disposable? = null
    private var userName = ""
    private var password = ""
    private val TAG = javaClass.simpleName
    private var isConnected: Boolean?=false

    /**
     * Built on first access, which happens inside requestForLogin, so a screen that never submits
     * never creates it.
     */
    val mdvrApiServe : MdvrApiService by lazy {
        MdvrApiService.create(true, this, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        appUtils = AppUtils(this)
        session = SessionManager(this)
        // One progress dialog is reused for every request: it is shown before the login call and
        // dismissed in each result branch, and touches outside it do not cancel it.
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        title = "InfoLocate 4.0"
        findViewById<Button>(R.id.btn_user_login).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_swithch_to_client).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
          R.id.btn_user_login -> {
              userName=findViewById<EditText>(R.id.edt_username_login).text.toString()
              password=findViewById<EditText>(R.id.edt_user_password_login).text.toString()
              Log.d(TAG, userName)
              validateField(userName,password)
          }

            R.id.btn_swithch_to_client -> showConfirmationDialog()
        }
    }

    /**
     * Queues a Volley POST to the URL stored under the "baseUrl" preference; the response and the
     * error are only written to the log, and no screen state changes.
     */
    @Throws(JSONException::class)
    fun callUserLoginApi(username:String,password:String){
        val queue = Volley.newRequestQueue(this)
        var baseUrl=appUtils.getSharedPrefernce("baseUrl")
        val params=JSONObject()
        params.put("username",username)
        params.put("password",password)
        val requestBody = params.toString()
        val postRequest: StringRequest =
            StringRequest(
                Request.Method.POST, baseUrl,
                Response.Listener { response ->
                   Log.e(TAG,""+response)
                },
                Response.ErrorListener { // error
                    Log.e(TAG,"That didn't work!")
                }
            )
        queue.add(postRequest)
    }
    //Show confirmation dialog when  clicked on Switch to client app
    fun showConfirmationDialog(){
        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.Are_you_sure_to_switch_the_client))
        // Yes records the switch in shared preferences, starts ClientLogin with CLEAR_TOP and
        // NEW_TASK, and finishes this screen.
        builder.setPositiveButton(getString(R.string.yes)) { dialog, which ->
            appUtils.setSharedPreference("switchToClient","true")
            val intent=Intent(this,ClientLogin::class.java)
           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }

        builder.setNegativeButton(getString(R.string.no)) { dialog, which ->
            dialog.dismiss()
        }
        builder.show()
    }
    //Function to validate user inputs
    fun validateField(userName:String,password:String){
        // The four lookaheads require at least one upper-case letter, one lower-case letter, one
        // digit and one of the listed symbols, and .{10,15} bounds the whole length; for example
        // Abcdefgh1! has ten characters and all four kinds, so it matches, while abcdefgh1! has no
        // upper-case letter and fails.
        val pattern = "^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@\$%^&+=*\\-_]).{10,15}$"
        if (userName.length==0){
            appUtils.showToastMessage(getString(R.string.User_name_should_not_be_empty))
        }
        else if(password.length==0){
            appUtils.showToastMessage(getString(R.string.Password_should_not_be_empty))
        }
        else if (session.passwordValidation && (password.length<10 || password.length>15)){
            appUtils.showToastMessage(getString(R.string.Password_must_contain_atleast_10_to_15_characters))
        }
        else if (session.passwordValidation && !pattern.toRegex().containsMatchIn(password)){
            appUtils.showToastMessage(getString(R.string.Password_must_contain_atleast_One_Upper_Case_character_One_Lower_Case_character_and_One_Special_Character))
        }
        //Check if internet if off return/start call api
        else{
            // The connectivity check is the last gate: input that passed validation while offline
            // only gets a toast and no request.
            isConnected = appUtils.checkInternetConnection(this)
            if(isConnected!!) {
                Log.e(TAG,"USERLOGIN REQUEST USERNAME: "+userName)
                requestForLogin(userName,password)
            }
             else{
                 appUtils.showToastMessage(resources.getString(R.string.nointernet))
              }

        }
    }
    //Function to start retrofit call
    fun requestForLogin(userName: String,password: String){

        var username= Encrypted.encryptData(userName)
        var encryptedPassword= Encrypted.encryptData(password)
        val apiModel=UserLoginModel(
            username,encryptedPassword)

        Log.e(TAG,"USERLOGIN REQUEST USERNAME: "+userName)

        Log.e(TAG,"USERLOGIN REQUEST USERNAME: "+Encrypted.encryptData(userName))
     dialog.show()
        // The call runs on the IO scheduler and its result is delivered on the main thread, which
        // the toasts, the dialog and the activity starts in both callbacks need.
        disposable = mdvrApiServe.requestUserLogin(apiModel)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ result ->

          var status: String? = ""
          var message: String? = ""
          var isgroupenable: String? = ""
          var userid: String? = ""
          var ctype: String? = ""
          // Every reply field arrives encrypted and is decrypted before any of them is compared.
          status = Encrypted.decryptData(result.status)
          message = Encrypted.decryptData(result.message)
          isgroupenable = Encrypted.decryptData(result.isgroupenable)
          userid = Encrypted.decryptData(result.userid)
          ctype = Encrypted.decryptData(result.ctype)

          Log.d(TAG,"USERLOGIN RESPONSE: "+userid+"  "+status+"  "+message+" "+isgroupenable)
          // Only the exact status failure counts as a rejected login; any other value is treated
          // as success.
          if(status!! == "failure") {
              // For a Japanese session the server's message is replaced with the localized
              // invalid-credentials string.
              if(session.languageId=="ja"){
                  message=getString(R.string.Please_enter_Valid_username_and_password)
              }
              appUtils.showToastMessage(message!!)
              dialog.dismiss()
          }
          else{
              dialog.dismiss()

              // These preferences and session.userId record the signed-in user; the password is
              // stored after encryptData, not as typed.
              appUtils.setSharedPreference("isUserLogin","true")
              appUtils.setSharedPreference("userId",userid!!)
              appUtils.setSharedPreference("userName",userName)
              appUtils.setSharedPreference("userPassword",Encrypted.encryptData(password))
              session.userId =userid
              // isXTRAMIX is set only when ctype is XMIX; for other values this code leaves it
              // unchanged.
              if (ctype=="XMIX"){
                    session.isXTRAMIX= true
              }
              startActivity(Intent(this, HomeActivity::class.java))
              finish()
          }
      },{
      // Any network or parsing error closes the dialog and shows the generic server error toast,
      // and the user stays on this screen.
      error ->
              Log.e(TAG,"error while  User login = ${error}")
        dialog.dismiss()

          appUtils.showToastMessage(resources.getString(R.string.server_error))
      })
    }

override fun onDestroy() {
    super.onDestroy()
    // Disposing stops a pending login from calling back into this destroyed activity; it is null
    // if no request was made.
    disposable?.dispose()

}

}
