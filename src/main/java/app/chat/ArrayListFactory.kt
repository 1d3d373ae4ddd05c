/*
 * Function object producing a new, empty, mutable ArrayList on every call.
 */
package app.chat

internal object ArrayListFactory : () -> List<Any?> {
    override fun invoke(): List<Any?> = ArrayList<Any?>()
}
