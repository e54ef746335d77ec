/*
 * Pairs a vehicle number with an ignition date; as a data class, its equality compares both
 * fields.
 */
package com.pelvora.arrowdev.model

data class IgnitionDetailsModel(var VehicleNo: String,
                                var IgnitionDate: String)
