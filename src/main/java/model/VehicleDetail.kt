/*
 * Pairs a vehicle name with a vehicle URL, both held as mutable strings.
 */
package model

data class VehicleDetail(
    var vehicleName: String,
    var vehicleUrl: String

)
