package parser

class VideoParser {
    /**
     * This is only a namespace for the reply types.
     */
    object Model {
        /**
         * Reply of a segment video download request; only the result code is carried.
         */
        data class Result(
            val result: String
        )
    }
}
