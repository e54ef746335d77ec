/*
 * Pairs status and message with a reassignable list of DynamicModel items.
 */
package parser

import model.DynamicModel

class DynamicListParser {

    object Model {
        data class Result(
            var status: String,
            var message: String,
            var data: List<DynamicModel>
        )
    }
}
