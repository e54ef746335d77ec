/*
 * Holds status, message and an AlertsModel list in one mutable result.
 */
package parser

import model.AlertsModel

class AlertParser {
    object Model {
        data class Result(
            var status: String,
            var message: String,
            var data: List<AlertsModel>
        )
    }

}
