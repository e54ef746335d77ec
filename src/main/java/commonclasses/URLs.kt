package commonclasses

/**
 * Both fields are mutable and shared process-wide through the companion object.
 */
class URLs {
        /*
    *
    * This is the place for all system  URLS
    *
    * */

        companion object{
            var PRODUCTION_URL = "http://203.0.113.10/InfoLocateClientAuth/api/service/"
            var BASE_URL = ""
    }
}
