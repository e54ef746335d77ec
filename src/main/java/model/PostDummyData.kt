/*
 * Pairs two read-only strings; the generated equals compares foo1 and foo2.
 */
package model

data class PostDummyData (val foo1: String, val foo2: String)
