/*
 * Takes a unit number, alert time and alert type id, but none are declared as properties.
 */
package com.pelvora.arrowdev.model

class RequestVideoModel(unitNo:String, alertDateTime:String, alertTypeMasterId:String) {
}
