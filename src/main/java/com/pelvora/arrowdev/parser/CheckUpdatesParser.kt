/*
 * Holds a mutable result of three Strings: status, message and forceupdate.
 */
package com.pelvora.arrowdev.parser

class CheckUpdatesParser
{
    object Model
    {
        data class Result(
            var status:String,
            var message :String,
            var forceupdate:String)
    }
}
