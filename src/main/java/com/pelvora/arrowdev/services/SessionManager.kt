/*
 * Stores session values in SharedPreferences and exposes each one as a Kotlin property whose
 * getter reads the stored value and whose setter writes it at once. userId lives in its own
 * preferences file through prefUser and editorUser. Every other property goes through prefGpsOdo
 * and the one shared editorGpsOdo, so all of them land in the file named by KEY_PREF_NAME. A key
 * that was never written reads back as the default passed to its getter, for example "en" for
 * languageId or 0 for fcmNavigation. Editors are created once per instance and reused by every
 * setter of that file.
 */
package com.pelvora.arrowdev.services

import android.content.Context
import android.content.SharedPreferences

class SessionManager(context: Context) {

    private val prefClient: SharedPreferences = context.getSharedPreferences("client", Context.MODE_PRIVATE)
    private val editClient: SharedPreferences.Editor = prefClient.edit()
    var prefUser: SharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE)
    private val editorUser: SharedPreferences.Editor = prefUser.edit()
    var prefGpsOdo: SharedPreferences = context.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE)
    /**
     * One editor is shared by every setter except userId's, and a put only reaches the file when
     * commit runs, so a put left without its commit would be written by whichever setter commits
     * next.
     */
    var editorGpsOdo: SharedPreferences.Editor = prefGpsOdo.edit()

    /**
     * These strings are the SharedPreferences keys, and KEY_PREF_NAME is also the file name opened
     * by prefGpsOdo; changing a value leaves the old data under the old key, so getters fall back
     * to their defaults.
     */
    companion object{
        const val KEY_PREF_USER = "KEY_INFOLOCATE_USER"
        const val KEY_PREF_NAME = "KEY_INFOLOCATE"
        const val KEY_PREF_CLIENT = "KEY_INFOLOCATE_CLIENT"
        const val USER_ID = "USER_ID"
        const val FCM_TOKEN = "FCM_TOKEN"
        const val LANGUAGE_ID = "LANGUAGE_ID"
        const val VIDEO_URL = "VIDEO_URL"
        const val MDVR_IPADDRESS = "MDVR_IPADDRESS"
        const val ALERT_DETAILS = "ALERT_DETAILS"
        const val IS_XTRAMIX = "IS_XTRAMIX"
        const val IS_VIDEO = "IS_VIDEO"
        const val CLIENT = "CLIENT"
        const val FCM_UPDATED = "FCM_UPDATED"
        const val VIDEO_STATUS = "VIDEO_STATUS"
        const val MDVR_ENABLED = "MDVR_ENABLED"
        const val VIDEO_FILES = "VIDEO_FILES"
        const val UPDATE_DATE = "UPDATE_DATE"
        const val APP_VERSION = "APP_VERSION"
        const val PASSWORD_VALIDATION = "PASSWORD_VALIDATION"
        const val VEHICLE = "VEHICLE"
        const val ALERT_TYPE = "ALERT_TYPE"
        const val UNIT_NO = "UNIT_NO"
        const val FCM_NAVIGATION = "FCM_NAVIGATION"
    }

    /**
     * editorUser.clear() marks every key in the user file for removal and the commit on the last
     * line applies it, so userId reads back as "" afterwards.
     */
    fun clear(){
        editorUser.clear()
        prefUser.edit().clear()
        prefGpsOdo.edit().clear()
        editorUser.commit()
    }

    /**
     * Stored in the user file, not the KEY_PREF_NAME file; putString with null removes the key, so
     * setting userId = null also reads back as "".
     */
    var userId: String?
        get() = prefUser.getString(USER_ID, "")
        set(token) {
            // commit applies the put to memory and disk before returning, so a read right after
            // the set sees the new value.
            editorUser.putString(USER_ID, token)
            editorUser.commit()
            editorUser.apply()
        }

    var fcmToken: String?
        get() = prefGpsOdo.getString(FCM_TOKEN, "")
        set(token) {
            editorGpsOdo.putString(FCM_TOKEN, token)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    /**
     * Reads "en" when nothing is stored, so a fresh file or a null set both give "en".
     */
    var languageId: String?
        get() = prefGpsOdo.getString(LANGUAGE_ID, "en")
        set(languageId) {
            editorGpsOdo.putString(LANGUAGE_ID, languageId)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var mdvripaddress: String?
        get() = prefGpsOdo.getString(MDVR_IPADDRESS, "")
        set(mdvripaddress) {
            editorGpsOdo.putString(MDVR_IPADDRESS, mdvripaddress)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }
    var alertDetails: String?
        get() = prefGpsOdo.getString(ALERT_DETAILS, "")
        set(alertDetails) {
            editorGpsOdo.putString(ALERT_DETAILS, alertDetails)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    /**
     * Boolean flags like this one read false until a setter stores true.
     */
    var isXTRAMIX: Boolean
        get() = prefGpsOdo.getBoolean(IS_XTRAMIX, false)
        set(isXtramix) {
            editorGpsOdo.putBoolean(IS_XTRAMIX, isXtramix)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    /**
     * Kept as a string rather than a boolean; it reads "1" until something else is written.
     */
    var isVideoAvailable: String?
        get() = prefGpsOdo.getString(IS_VIDEO, "1")
        set(isVideoAvailable) {
            editorGpsOdo.putString(IS_VIDEO, isVideoAvailable)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var clientName: String?
        get() = prefGpsOdo.getString(CLIENT, "")
        set(clientName) {
            editorGpsOdo.putString(CLIENT, clientName)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    /**
     * Also a string, reading "2" until written.
     */
    var videoStatus: String?
        get() = prefGpsOdo.getString(VIDEO_STATUS, "2")
        set(videoStatus) {
            editorGpsOdo.putString(VIDEO_STATUS, videoStatus)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }
    var fcmEnabled: Boolean
        get() = prefGpsOdo.getBoolean(FCM_UPDATED, false)
        set(fcm) {
            editorGpsOdo.putBoolean(FCM_UPDATED, fcm)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }
    var passwordValidation: Boolean
        get() = prefGpsOdo.getBoolean(PASSWORD_VALIDATION, false)
        set(pass) {
            editorGpsOdo.putBoolean(PASSWORD_VALIDATION, pass)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var mdvrEnabled: Boolean
        get() = prefGpsOdo.getBoolean(MDVR_ENABLED, false)
        set(fcm) {
            editorGpsOdo.putBoolean(MDVR_ENABLED, fcm)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }
    var updateDate: String?
        get() = prefGpsOdo.getString(UPDATE_DATE, "")
        set(date) {
            editorGpsOdo.putString(UPDATE_DATE, date)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }
    var appVersion: String?
        get() = prefGpsOdo.getString(APP_VERSION, "")
        set(version) {
            editorGpsOdo.putString(APP_VERSION, version)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }
    var unitNo: String?
        get() = prefGpsOdo.getString(UNIT_NO, "")
        set(unitNo) {
            editorGpsOdo.putString(UNIT_NO, unitNo)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }
    var vehicleno: String?
        get() = prefGpsOdo.getString(VEHICLE, "")
        set(vehicleno) {
            editorGpsOdo.putString(VEHICLE, vehicleno)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var alerttypeid: String?
        get() = prefGpsOdo.getString(ALERT_TYPE, "")
        set(alerttypeid) {
            editorGpsOdo.putString(ALERT_TYPE, alerttypeid)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    var videobaseurl: String?
        get() = prefGpsOdo.getString(VIDEO_URL, "")
        set(videobaseurl) {
            editorGpsOdo.putString(VIDEO_URL, videobaseurl)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }
    var videofiles: String?
        get() = prefGpsOdo.getString(VIDEO_FILES, "")
        set(videofiles) {
            editorGpsOdo.putString(VIDEO_FILES, videofiles)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }

    /**
     * Written with putInt, so this key must always be read with getInt; reading it through
     * getString would throw ClassCastException.
     */
    var fcmNavigation: Int
        get() = prefGpsOdo.getInt(FCM_NAVIGATION,0)
        set(navigation) {
            editorGpsOdo.putInt(FCM_NAVIGATION, navigation)
            editorGpsOdo.commit()
            editorGpsOdo.apply()
        }
}
