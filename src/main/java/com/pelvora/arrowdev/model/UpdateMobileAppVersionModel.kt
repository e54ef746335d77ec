/*
 * Takes a user id, app version and sub-version as constructor parameters only, with no properties.
 */
package com.pelvora.arrowdev.model

class UpdateMobileAppVersionModel(userid:String, appVersion:String, appSubVersion:String) {

}
