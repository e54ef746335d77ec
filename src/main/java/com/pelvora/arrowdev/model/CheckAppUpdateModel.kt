/*
 * Carries an app's name, version, version code and category, each copied from the constructor into
 * a mutable string field.
 */
package com.pelvora.arrowdev.model

class CheckAppUpdateModel(appName:String, appVersion:String,
                          appVersionCode:String, appCategory:String) {
    public var appName:String = appName
    public var appVersion:String = appVersion
    /**
     * The version code is kept as text, like the version name, and is not parsed into a number.
     */
    public var appVersionCode:String = appVersionCode
    public var appCategory:String = appCategory

}
