/*
 * Scrolls the fragment to a stored index and then runs its after-scroll step, callable as a plain
 * function.
 */
package app.chat

internal class ResetStateAction(
    private val index: Int,
    private val fragment: ChatFragment
) : () -> Unit {

    override fun invoke() = run()

    fun run() {
        fragment.scrollTo(index)
        fragment.afterScrollTo()
    }

}
