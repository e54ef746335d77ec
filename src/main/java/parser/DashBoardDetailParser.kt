/*
 * Holds status, message and eight more values, all as mutable strings with no defaults.
 */
package parser

class DashBoardDetailParser {
        object Model {
            /**
             * Values stay as text, so arithmetic on them needs conversion first.
             */
            data class Result(
                    var status: String,
                    var message: String,
                    var total: String,
                    var idle: String,
                    var stopped: String,
                    var moving: String,
                    var inactive: String,
                    var outofservice: String,
                    var notpolling: String,
                    var isactive: String
            )
        }
}
