/*
 * Pairs a user id with a list type string; equality and copy use both fields.
 */
package com.pelvora.arrowdev.model

data class VehicleStatusListModel(
         var  userid: String,
        var  listtype: String
)
