/*
 * Holds eight string fields; only the last four have no default.
 */
package parser

class ClientLoginParser {
    object Model {
        /**
         * Those four must be passed on every construction.
         */
        data class Result(
            val status: String ="",
            val message: String ="",
            val url: String="",
            val passwordvalidation: String ="",
            val fcmenabled: String,
            val mdvrenabled: String,
            val languageid: String,
            val mdvripaddress: String
        )
    }
}
