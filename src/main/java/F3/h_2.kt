package F3

/** Input target: type [b] (3 = platform view), client id [c], flags [d]. */
class h_2(val b: Int, val c: Int, val d: Int)
