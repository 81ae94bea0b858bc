/*
 * Guards emissions: SafeCollector forwards a value only before releaseIntercepted and only from
 * the coroutine context it was built with, and otherwise check throws IllegalStateException.
 * AbortFlowException is a CancellationException whose owner marks which collection stopped the
 * flow.
 */
package flowinternal

import flow.FlowCollector
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

class AbortFlowException(@JvmField val owner: Any) : CancellationException("Flow was aborted")

class SafeCollector<T>(
    private val collector: FlowCollector<T>,
    private val collectContext: CoroutineContext
) : FlowCollector<T> {
    private var released = false

    override suspend fun emit(value: T) {
        check(!released) { "Flow emission after the collection ended" }
        check(coroutineContext == collectContext) { "Flow emission from another coroutine context" }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
