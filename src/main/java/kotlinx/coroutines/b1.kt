/*
 * A list head that always reports active, and whose b() returns the list itself.
 */
package kotlinx.coroutines

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.h

internal class b1 : h(), m0 {
    // Lists the w0 nodes of this list, tagged with the given state
    fun a(state: String): String {
        val sb = StringBuilder("List{")
        sb.append(state).append("}[")
        var first = true
        val head = this
        // Walks from c() through d() until it comes back to the head, and skips nodes that are not
        // w0.
        var cur: LockFreeLinkedListNode = head.c() as LockFreeLinkedListNode
        while (cur != head) {
            if (cur is w0<*>) {
                // A separator goes before every entry except the first.
                if (first) first = false else sb.append(", ")
                sb.append(cur)
            }
            cur = cur.d()
        }
        sb.append("]")
        return sb.toString()
    }

    override fun toString(): String = a(state = "Active")
    override fun b(): b1 = this
    override val isActive: Boolean get() = true
}
