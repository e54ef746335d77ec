/*
 * Holds one vehicle's tracking snapshot (position, speed, ignition, driver contact) as strings,
 * and is Serializable for Java object streams.
 */
package model

import java.io.Serializable

/**
 * Every field is a String, so callers must parse numbers such as lat, lon and speed; only
 * drivermobileno cannot be reassigned.
 */
data class VehicleStatus(
    var slno: String,
    var datetime:String,
    var vehicleno: String,
    var location: String,
    var lat:String,
    var vehiclename: String,
    var temperature: String,
    var lon:String,
    var username: String,
    var drivername:String,
    var mobileno: String,
    val drivermobileno: String,
    var vehiclestatus: String,
    var acstatus:String,
    var speed: String,
    var ignition: String,
    var isActive:String,
    var fuellevel:String,
    var duration:String,
    var mdvrunitno:String
) : Serializable
