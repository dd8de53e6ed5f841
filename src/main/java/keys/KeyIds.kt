/*
 * Holds the physical and logical key codes of one key.
 */
package keys

class KeyIds(val physicalKey: Long, val logicalKey: Long)
