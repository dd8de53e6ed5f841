package S1

import java.io.IOException

/** Load owner: errors go to [d], [b] marks the load complete. */
class d_2 {
    val d = ErrorSink()
    var completed = false

    fun b() {
        completed = true
    }
}

class ErrorSink {
    val errors = ArrayList<IOException>()

    fun z(e: IOException) {
        errors += e
    }
}
