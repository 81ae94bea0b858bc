package flow

import flowinternal.AbortFlowException
import kotlin.jvm.internal.Ref

interface Flow<T> {
    suspend fun collect(collector: FlowCollector<T>)
}

interface FlowCollector<T> {
    suspend fun emit(value: T)
}

typealias SourceFlow = Flow<Any?>

// Passes values on until `count` have gone downstream, then aborts the source with `owner`'s mark.
class ForwardingCollector<T>(
    private val consumed: Ref.IntRef,
    private val downstream: FlowCollector<T>,
    private val owner: Any,
    private val count: Int
) : FlowCollector<T> {
    // Counting after delivery lets the count-th value through; a count of 0 or less still passes
    // one value.
    override suspend fun emit(value: T) {
        downstream.emit(value)
        if (++consumed.element >= count) throw AbortFlowException(owner)
    }
}
