package o5

/** Holds the current event sink. */
class b_2 {
    var D: D5.h_2? = null
}
