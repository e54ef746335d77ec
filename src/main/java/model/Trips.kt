/*
 * Holds one trip's ignition start and off times, distance, places and duration, all as strings.
 */
package model

data class Trips(
    var ignitionstartdatetime: String,
    var ignitionoffdatetime: String,
    var travelleddist: String,
    var fromplace: String,
    var toplace: String,
    var tripduration: String
)
