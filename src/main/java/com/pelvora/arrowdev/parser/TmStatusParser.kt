/*
 * Holds a mutable data class of eighteen String fields: status and message, followed by one field
 * per named state from queing to notpolling, including total.
 */
package com.pelvora.arrowdev.parser

class TmStatusParser
{
    object Model
    {
        // As a data class, its equals, hashCode and copy cover all eighteen fields, and each var
        // can be reassigned.
        data class Result(
            var status : String,
            var message :String,
            var queing :String,
            var plant : String,
            var loading : String,
            var onroute : String,
            var checkpoint : String,
            var paused : String,
            var onsite : String,
            var unloading : String,
            var leftsite : String,
            var idle : String,
            var workshop : String,
            var washing : String,
            var tminactive: String,
            var statena: String,
            var total : String,
            var notpolling : String)
    }
}
