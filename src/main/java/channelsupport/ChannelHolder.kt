/*
 * Holds one untyped channel reference with no behaviour of its own.
 */
package channelsupport

class ChannelHolder(val channel: Any?)
