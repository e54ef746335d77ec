/*
 * Carries one vehicle's tracking snapshot, from identity and driver contacts to position, speed
 * and sensor readings, as mutable strings that Java serialization can write.
 */
package model

import java.io.Serializable

/**
 * Every value, even lat, lon and isActive, is a String that callers must parse; the generated
 * equals compares all 23 fields.
 */
data class DynamicModel(
    var vehiclestatus: String,
    var gpsstatus: String,
    var vehicleno: String,
    var vehiclename: String,
    var mobileno: String,
    var drivermobileno: String,
    var username: String,
    var drivername: String,
    var tracktime: String,
    var currentDistance: String,
    var previousDistance: String,
    var location: String,
    var fuellevel: String,
    var duration: String,
    var temperature: String,
    var speed: String,
    var acstatus: String,
    var ignition: String,
    var lat: String,
    var lon: String,
    var idletime: String,
    var stoptime: String,
    var isActive: String
) : Serializable
