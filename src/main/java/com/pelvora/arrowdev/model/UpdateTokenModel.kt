/*
 * Bundles a user's device token with the device type and app version details, each copied from the
 * constructor into a mutable string field.
 */
package com.pelvora.arrowdev.model

class UpdateTokenModel(userid:String, deviceToken:String, deviceType:String,
                       appVersion:String, appSubVersion:String) {

    public var userid:String = userid
    public var deviceToken:String = deviceToken
    public var deviceType:String = deviceType
    public var appVersion:String = appVersion
    public var appSubVersion:String = appSubVersion
}
