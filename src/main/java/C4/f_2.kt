package C4

/** Completion source: [b] records the result and marks it done. */
class f_2 {
    var result: Any? = null
    var done = false

    fun b(result: Any?) {
        this.result = result
        done = true
    }
}
