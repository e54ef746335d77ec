/*
 * Records one vehicle's ignition start and off times as strings; as a plain class, its equality is
 * by reference.
 */
package com.pelvora.arrowdev.model

class IgnitionHistoryDetails(var VehicleNo:String,
                             var ignitionStartDateTime:String,
                             var ignitionOffDateTime:String) {
}
