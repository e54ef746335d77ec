/*
 * Declares a login result of five String fields, including isgroupenable kept as text.
 */
package parser

class UserLoginParser {
    object Model {
        data class Result(
                val status: String,
                val message: String,
                val userid: String,
                val isgroupenable: String,
                val ctype: String)

    }
}
