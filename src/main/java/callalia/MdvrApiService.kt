/*
 * Describes the app's HTTP endpoints for Retrofit. Each method maps to a relative path and sends
 * either a JSON body or query parameters. Each returns an RxJava Observable whose value Gson
 * parses into a parser result class, except the raw video download. The companion's create picks a
 * base URL from a stored preference, a production constant or a caller-given URL, builds Retrofit
 * with the Rx adapter and Gson converter, and returns the generated implementation. Nothing is
 * sent until a caller subscribes.
 */
package callalia

import android.content.Context
import android.util.Log

import com.pelvora.arrowdev.model.AlertDetailModel
import com.pelvora.arrowdev.model.CheckAppUpdateModel
import com.pelvora.arrowdev.model.ClientLoginModel
import com.pelvora.arrowdev.model.IgnitionDetailsModel
import com.pelvora.arrowdev.model.IgnitionHistoryDetails
import com.pelvora.arrowdev.model.RequestVideoModel
import com.pelvora.arrowdev.model.UpdateMobileAppVersionModel
import com.pelvora.arrowdev.model.UserIdModel
import com.pelvora.arrowdev.model.UserLoginModel
import com.pelvora.arrowdev.model.VehicleStatusListModel
import com.pelvora.arrowdev.parser.BaseParser
import com.pelvora.arrowdev.parser.CheckUpdatesParser
import com.pelvora.arrowdev.parser.TmStatusParser

import commonclasses.AppUtils
import commonclasses.URLs

import io.reactivex.Observable

import java.util.HashMap

import model.DummyDataModel

import okhttp3.ResponseBody

import parser.AlertParser
import parser.ClientLoginParser
import parser.DashBoardDetailParser
import parser.DynamicListParser
import parser.SessionIdParser
import parser.TripHistoryParser
import parser.TripListsParser
import parser.UserLoginParser
import parser.VehicleStatusListParser
import parser.VideoParser

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface MdvrApiService {

    /**
     * Posts the request model as JSON, and the reply is read as a generic BaseParser result.
     */
    @POST("RequestAlertVideo")
    fun requestAlertVideo(@Body requestVideoModel : RequestVideoModel): Observable<BaseParser.Model.Result>

    /**
     * Retrofit URL-encodes the query values. Because the return type is ResponseBody, the bytes
     * reach the caller unparsed instead of going through Gson, and the caller must close the body.
     */
    @GET("3/5")
    fun downloadVideo(@Query("DownType") DownType: String,
                           @Query("jsession") jsession: String,
                           @Query("DevIDNO") DevIDNO: String,
                           @Query("FLENGTH") FLENGTH: String,
                           @Query("FOFFSET") FOFFSET: String,
                           @Query("MTYPE") MTYPE: String,
                           @Query("FPATH") FPATH: String,
                           @Query("SAVENAME") SAVENAME: String): Observable<ResponseBody>


    /**
     * Gson writes the map as a flat JSON object with one field per key, so the field names are
     * chosen at the call site.
     */
    @POST("UpdateDeviceTokenV2")
    fun updateToken(@Body body: HashMap<String, Any>): Observable<BaseParser.Model.Result>

    /**
     * The path "." means the request goes to the base URL itself, with only the query string
     * appended.
     */
    @GET(".")
    fun getDeviceId( @Query("VehicleNo") vehicleNo: String) : Observable<TripListsParser.Model.Result>

    /**
     * Sends all twelve values as query strings on a GET, and the reply is Gson-parsed into a
     * VideoParser result.
     */
    @GET("StandardApiAction_addDownloadTask.action")
    fun downloadSegmentVideo( @Query("jsession") jsession: String,
                              @Query("did") did: String,
                              @Query("fbtm") fbtm: String,
                              @Query("fetm") fetm: String,
                              @Query("sbtm") sbtm: String,
                              @Query("setm") setm: String,
                              @Query("lab") lab: String,
                              @Query("fph") fph: String,
                              @Query("vtp") vtp: String,
                              @Query("len") len: String,
                              @Query("chn") chn: String,
                              @Query("dtp") dtp: String) : Observable<VideoParser.Model.Result>

    @POST("UpdateMobileAppVersion")
    fun updateVersion( @Body updateMobileAppVersionModel: UpdateMobileAppVersionModel) : Observable<BaseParser.Model.Result>

    @POST("URLAuthorization")
    fun requestClientLogin( @Body clientLoginModel: ClientLoginModel) : Observable<ClientLoginParser.Model.Result>

    @POST("Login")
    fun requestUserLogin( @Body userLoginModel: UserLoginModel) : Observable<UserLoginParser.Model.Result>

    @POST("Logout")
    fun logOut( @Body userIdModel: UserIdModel) : Observable<BaseParser.Model.Result>

    @POST("CheckAppUpdate")
    fun checkAppUpdate( @Body checkAppUpdateModel: CheckAppUpdateModel) : Observable<CheckUpdatesParser.Model.Result>

    @POST("GetTransitMixerStatus")
    fun getTMStatusDetails( @Body userIdModel: UserIdModel) : Observable<TmStatusParser.Model.Result>

    /**
     * Uses the same path as getVehicleStatus. The one JSON reply is mapped onto two different
     * result classes, and Gson skips fields that a class does not declare.
     */
    @POST("GetVehicleStatus")
    fun getDynamicList( @Body userIdModel: UserIdModel) : Observable<DynamicListParser.Model.Result>

    @POST("GetVehicleStats")
    fun getDashboardDetail( @Body userIdModel: UserIdModel) : Observable<DashBoardDetailParser.Model.Result>

    @POST("GetVehicleStatus")
    fun getVehicleStatus( @Body vehicleStatusModel: UserIdModel) : Observable<VehicleStatusListParser.Model.Result>

    @POST("GetVehicleStatusList")
    fun getVehicleStatusList( @Body vehicleStatusListModel: VehicleStatusListModel) : Observable<VehicleStatusListParser.Model.Result>

    @POST("GetIgnitionDetails")
    fun getTripsList( @Body ignitionDetailsModel: IgnitionDetailsModel) : Observable<TripListsParser.Model.Result>

    @POST("GetAlertStatus")
    fun getAlertsDetail( @Body userIdModel: UserIdModel) : Observable<AlertParser.Model.Result>

    @POST("GetAlertDetail")
    fun getAlertDataFCM( @Body alertDetailModel: AlertDetailModel) : Observable<AlertParser.Model.Result>

    /**
     * Sends account and password as query parameters on a GET, and the reply is parsed into a
     * SessionIdParser result.
     */
    @GET("StandardApiAction_login.action")
    fun getSessionId(@Query("account") account: String, @Query("password") password: String) : Observable<SessionIdParser.Model.Result>

    @POST("GetIgnitionHistoryDetails")
    fun getTripHistroyDetails(@Body ignitionHistoryDetails : IgnitionHistoryDetails) : Observable<TripHistoryParser.Model.Result>

    //demo api
    @Headers("Content-Type: application/json")
    @POST("post")
    fun postOnPostMan(@Body request:String):Observable<DummyDataModel.Model.Result>

    companion object {
        // Picks the base URL in this order: a non-empty otherUrl always wins; otherwise isBaseUrl
        // true reads the "baseUrl" preference and false uses URLs.PRODUCTION_URL. For example,
        // create(false, ctx, "") targets the production constant, while create(true, ctx, any
        // non-empty string) targets that string. A fresh Retrofit instance is built on every call.
        fun create(isBaseUrl: Boolean,context: Context,otherUrl : String): MdvrApiService {
            var baseUrl: String
            var url : String
            val commonUtils = AppUtils(context)
            // Kotlin's == compares string content, so only an empty otherUrl lets the isBaseUrl
            // flag decide.
            if (isBaseUrl && otherUrl=="") {
                baseUrl = commonUtils.getSharedPrefernce("baseUrl")
                url = baseUrl
                System.out.println("result of dynamic list =" + url)
            } else if (!isBaseUrl && otherUrl=="") {
                url = URLs.PRODUCTION_URL
            }else if (otherUrl!="")
                url=otherUrl
            else
                url=""
            Log.d("MdvrApiService",url  )
            // Retrofit.baseUrl throws IllegalArgumentException when the string is not a valid http
            // or https URL, or when a URL with path segments lacks a trailing "/". An empty or
            // malformed stored value therefore fails here, not at request time.
            val retrofit: Retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(url)
                .build()
            // Each method on the returned object only builds an Observable, and the HTTP request
            // runs when that Observable is subscribed.
            return retrofit.create(MdvrApiService::class.java)
        }
    }

}
