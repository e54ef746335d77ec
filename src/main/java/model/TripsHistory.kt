/*
 * Holds one sample of latitude, longitude, speed, time and direction, each as a string.
 */
package model

data class TripsHistory(
    var lat: String,
    var lon: String,
    var speed:String,
    var time:String,
    var direction:String,

    )
