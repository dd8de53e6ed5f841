/*
 * Cancellation that signals a flow needs no more elements, tagged with the FlowOwner it belongs
 * to.
 */
package flowinternal

import flow.FlowOwner
import java.util.concurrent.CancellationException

class AbortException(val owner: FlowOwner) : CancellationException("Flow was aborted, no more elements needed")
