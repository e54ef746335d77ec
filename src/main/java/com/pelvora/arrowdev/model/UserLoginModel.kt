package com.pelvora.arrowdev.model

/**
 * Property names go on the wire as they are; both values are sent as given.
 */
class UserLoginModel(username:String, password:String) {
    /**
     * Renaming either property changes the request field name.
     */
    public var username:String = username
    public var password:String = password
}
