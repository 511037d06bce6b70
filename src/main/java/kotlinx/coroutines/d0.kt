package kotlinx.coroutines

import kotlinx.coroutines.internal.o
import kotlinx.coroutines.internal.r
import unnamed.dr0
import unnamed.dv0
import unnamed.jp0

internal abstract class d0<in T>(
    /**
     * Mode flag; when [e1.a] accepts it, [run] first checks the job of the continuation's context.
     */
    @JvmField
    var i: Int
) : dv0() {

    /**
     * Continuation resumed by [run].
     */
    abstract fun d(): dr0<T>

    abstract fun e(): Any?

    @Suppress("UNCHECKED_CAST")
    open fun <T> c(state: Any?): T = state as T

    /**
     * Returns the exception held by [state], if it is an [i].
     */
    fun b(state: Any?): Throwable? =
        (state as? i)?.a

    public override final fun run() {
        val taskContext = this.h
        try {
            val delegate = d() as DispatchedContinuation<T>
            val continuation = delegate.n
            val context = continuation.context
            // The job is looked up only when e1.a accepts the mode i. Otherwise job stays null and
            // the job check below never fails.
            val job = if (e1.a(i)) context[q0.f] else null
            val state = e() // NOTE: Must take state in any case, even if cancelled
            val oldValue = r.b(context, delegate.l)
            try {
                // An inactive job takes precedence over both an exception and a result held in
                // state.
                if (job != null && !job.isActive) {
                    val cause = job.h()
                    continuation.a(jp0.a(cause))
                } else {
                    val exception = b(state)
                    if (exception != null) {
                        continuation.a(jp0.a(o.a(exception, continuation)))
                    } else {
                        val result = c<T>(state)
                        continuation.a(result)
                    }
                }
            } finally {
                // This always runs with the value returned by r.b, even when resuming the
                // continuation throws.
                r.a(context, oldValue)
            }
        } catch (e: Throwable) {
            // Any failure, including one from the restore above, is rethrown wrapped in a0 with
            // this task in the message.
            throw a0("Unexpected exception running $this", e)
        } finally {
            // Runs whether run completes or throws.
            taskContext.j()
        }
    }
}
