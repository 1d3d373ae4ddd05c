/*
 * Produces a new ChatFragment.MessageScrollStack instance every time it is invoked.
 */
package app.chat

internal object ViewStateFactory : () -> ChatFragment.MessageScrollStack {
    override fun invoke(): ChatFragment.MessageScrollStack = ChatFragment.MessageScrollStack()
}
