package app.ar

// Maps biometric status and error codes to the status codes passed to the callbacks
internal object ErrorCodeMapper : Function1<Int, Int> {
    override fun invoke(code: Int): Int {

        // Unlisted codes pass through unchanged, so 5000 stays 5000; 11 and 14 both give 5005.
        val responseCode = when (code) {
            0 -> 5000
            1 -> 5006
            3 -> 5010
            5 -> 5004
            7 -> 5009
            9 -> 5011
            10 -> 5002
            11, 14 -> 5005
            12 -> 5008
            13 -> 5003
            else -> code
        }

        return responseCode
    }
}
