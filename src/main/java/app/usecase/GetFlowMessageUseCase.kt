/*
 * Names the flow message kinds, of which only the waiting message is listed.
 */
package app.usecase

class GetFlowMessageUseCase {
    enum class MessageType {
        WaitingMessage
    }
}
