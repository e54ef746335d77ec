/*
 * Groups a Result type that wraps a Heder holding a single host string.
 */
package model

class DummyDataModel {

    object Model {
        data class Result(
            val headers: Heder,
        )

        data class Heder(
            val host : String,
        )
    }

}
