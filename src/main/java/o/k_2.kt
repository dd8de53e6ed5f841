/*
 * Declares the empty interface k_2, which has no members.
 */
package o

interface k_2
