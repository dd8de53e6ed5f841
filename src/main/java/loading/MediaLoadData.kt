/*
 * Value type pairing a data type with a track type; equality compares both.
 */
package loading

data class MediaLoadData(val dataType: Int, val trackType: Int)
