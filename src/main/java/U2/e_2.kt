package U2

/** Load-error action: kind [a] (2 = don't retry), retry delay [b] in ms. */
class e_2(val a: Int, val b: Long)
