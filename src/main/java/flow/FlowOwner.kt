/*
 * Declares FlowOwner, a class with no state or members.
 */
package flow

class FlowOwner
