/*
 * Holds four string values; jsession and JSESSIONID are separate fields.
 */
package parser

class SessionIdParser {
    object Model {
        data class Result(
            val result: String,
            val jsession: String,
            val account_name: String,
            val JSESSIONID: String
        )
    }
}
