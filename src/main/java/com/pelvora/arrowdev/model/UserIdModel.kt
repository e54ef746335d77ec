/*
 * Wraps a single user id in a data class, so two instances with the same id are equal.
 */
package com.pelvora.arrowdev.model

data class UserIdModel(
         var  userid: String)
