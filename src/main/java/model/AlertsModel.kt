/*
 * Holds one alert as flat mutable strings, so values like speed, lat, lon and temperature arrive
 * as text and callers must parse them.
 */
package model

import java.io.Serializable

/**
 * Serializable works here because every property is a String, which Java serialization handles.
 */
data class AlertsModel(
    var vehicleno: String,
    var vehiclename: String,
    var alerttype: String,
    var username: String,
    var temperature: String,
    var mobileno: String,
    var drivername: String,
    var drivermobileno: String,
    var alertdatetime: String,
    var location: String,
    var speed: String,
    var lat: String,
    var lon: String,
    var alerttypeid: String,
    var duration: String,
    var videopresent: String,
    var unitno: String,
    var videobaseurl: String,
    var acstatus: String,
    var videofiles: String,
    var fuellevel: String,
    var isActive: String): Serializable {}
