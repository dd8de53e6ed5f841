/*
 * An ArrayList of nullable values under its own type name, adding no behaviour.
 */
package vector

class ObjectVector : ArrayList<Any?>()
