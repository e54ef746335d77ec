/*
 * Pairs a user id with an alert id as two mutable strings.
 */
package com.pelvora.arrowdev.model

class AlertDetailModel(userid:String, alertId:String) {
    public var userid:String = userid
    public var alertId:String = alertId
}
