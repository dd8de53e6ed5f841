package C5

/** Text input configuration; [j] is its autofill part. */
class o_2(val j: Autofill?)

class Autofill(val v_3: q_2?)

/** Editing state: text [a], composing range [d] until [e]. */
class q_2(val a: String, val d: Int, val e: Int)
