/*
 * Declares the empty interface d_2, which has no members.
 */
package app.wrap

interface d_2
