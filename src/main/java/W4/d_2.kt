/*
 * Holds a plain pair of an Int, a, and a Boolean, b, with no behaviour of its own.
 */
package W4

class d_2(val a: Int, val b: Boolean)
