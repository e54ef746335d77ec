/*
 * Bundles TripsHistory entries with status and message, all read-only after construction.
 */
package parser

import model.TripsHistory

class TripHistoryParser {
    object Model {
        data class Result(
            val historyData: List<TripsHistory>,
            val status: String,
            val message: String
        )
    }
}
