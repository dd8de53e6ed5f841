/*
 * A plain ArrayList of Waiter entries with no behaviour added.
 */
package locking

class Waiter

class WaiterList : ArrayList<Waiter>()
