/*
 * Declares a result holding a VehicleStatus list, status and message, in two places: nested in
 * Model and at class level.
 */
package parser

import model.VehicleStatus

class VehicleStatusListParser {
    object Model {
        data class Result(
                val data: List<VehicleStatus>,
                val status: String,
                val message: String)
    }

    /**
     * Fields match Model.Result, yet instances of the two types never compare equal.
     */
    data class Result1(
        val data: List<VehicleStatus>,
        val status: String,
        val message: String)

}
