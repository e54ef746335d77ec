/*
 * Holds a client name and password as two mutable strings, stored as given.
 */
package com.pelvora.arrowdev.model

class ClientLoginModel(ClientName:String, Password:String) {
    public var ClientName:String = ClientName
    public var Password:String = Password
}
