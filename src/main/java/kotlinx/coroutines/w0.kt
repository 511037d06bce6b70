/*
 * Holds its job in j, always reports active, and returns null from b().
 */
package kotlinx.coroutines

internal abstract class w0<J : q0>(
    job: J
) : k(), f0, m0 {
    @JvmField val j: J = job
    override fun g() = (j as JobSupport).a(this)
    override fun b(): b1? = null
    override val isActive: Boolean get() = true
}
