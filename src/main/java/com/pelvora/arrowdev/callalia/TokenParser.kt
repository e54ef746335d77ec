/*
 * Declares Result, a mutable status-and-message pair nested in the Model object.
 */
package com.pelvora.arrowdev.callalia

class TokenParser{

    object Model {

        data class Result(
            var status: String,
            var message: String
        )
    }

}
