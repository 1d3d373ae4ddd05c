package examples

import java.util.UUID
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.LiveChatModule

/**
 * The live-chat module under Robolectric against the chat server stand-in on this machine: the chat
 * window opens for a new conversation, the visitor types a message and sends it, and the example prints
 * what the window lists and what the server holds.
 */
@RunWith(RobolectricTestRunner::class)
class ChatWindowExample {
  @get:Rule
  val module = LiveChatModule()

  @Test
  fun run() {
    val conversationId = UUID.randomUUID().toString()
    val window = module.openChatWindow(convId = conversationId)
    println("chat window open for new conversation $conversationId")

    window.chatViewHolder.msgEditText.setText("Hello, where is my order?")
    window.chatViewHolder.sendButton.performClick()
    module.waitUntil { window.chat?.chid != null && window.chatViewHolder.msgEditText.text.isEmpty() }

    println("window lists: ${window.adapter!!.messages.map { "${it.content} (${it.status})" }}")
    module.server.state.conversations.values.forEach {
      println("server holds conversation ${it.chatId}: key ${it.acknowledgementKey}, status ${it.status}, question \"${it.question}\"")
    }
  }
}
