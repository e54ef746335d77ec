/*
 * Holds a mutable data class pairing a status String with a message String.
 */
package com.pelvora.arrowdev.parser

class BaseParser
{
    object Model
    {
        data class Result(
            var status:String,
            var message:String)
    }
}
