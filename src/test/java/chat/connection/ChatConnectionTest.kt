/*
 * Tests ChatConnection against a ChatServer started for each test instance. The Config and
 * Subscriber callbacks write events as strings into a blocking queue. Tests then read the events
 * in order with next() or skip ahead to one with await. After each test, every connection made
 * through connect is disconnected and every started server is stopped.
 */
package chat.connection

import chatserver.ChatServer
import errors.ChatConfigException
import events.ChatListener
import events.ChatSubscriber
import events.ConnectionConfig
import java.util.ArrayList
import java.util.Hashtable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import messages.MessageType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import socket.ChatException
import socket.OutgoingMessage
import subscription.ListenerKey

@RunWith(RobolectricTestRunner::class)
class ChatConnectionTest {
  /**
   * JUnit creates a new instance for each test, so each test gets its own server and event queue.
   */
  private val server = ChatServer.start()
  private val servers = mutableListOf(server)
  private val connections = mutableListOf<ChatConnection>()
  /**
   * Callbacks arrive on other threads, hence a thread-safe blocking queue.
   */
  private val events = LinkedBlockingQueue<String>()

  /** The connection's owner; the stand-in's socket port follows the domain. */
  private inner class Config(val name: String, private val host: String = "localhost:" + server.socketPort()) : ConnectionConfig {
    // The session id from the last connect, used to close, redirect or push to that session.
    var sid: String? = null
    override fun getDomain() = host
    override fun getSubDomain() = "chat"
    override fun onConnect(uname: String?, orgId: String?, rsid: String?, sid: String?, xa: String?, extras: Hashtable<*, *>?) {
      this.sid = sid
      events.add("$name connect $uname")
    }
    override fun onReconnect(extras: Hashtable<*, *>?) { events.add("$name reconnect") }
    override fun onDisconnect(intentional: Boolean) { events.add("$name disconnect $intentional") }
  }

  private inner class Subscriber(val name: String) : ChatSubscriber {
    override fun onJoin(chatId: String?, title: String?, history: String?, users: ArrayList<*>?, blockPnsInterval: String?, addInfo: String?, participantCount: String?, extras: Hashtable<*, *>?) {
      // The user list is sorted so the event string does not depend on the server's order.
      events.add("$name join $chatId ${users?.map { "$it" }?.sorted()} $participantCount")
    }
    override fun onTextMessage(chatId: String?, sender: String?, displayName: String?, history: String?, content: Any?, msgId: String?, msgUid: String?, time: String?, nc: Boolean, addInfo: String?, meta: Any?, message: String?, extras: Hashtable<*, *>?) {
      events.add("$name text $chatId $sender $content")
    }
  }

  @After
  fun stop() {
    connections.forEach { it.disconnect() }
    servers.forEach { it.stop() }
  }

  /**
   * Returns null when no event arrives within ten seconds.
   */
  private fun next() = events.poll(10, TimeUnit.SECONDS)

  /** Waits for the event, skipping others. */
  private fun await(event: String) {
    // Throws if the queue runs dry before the wanted event arrives.
    while ((next() ?: throw AssertionError("no '$event'")) != event) continue
  }

  private fun connect(config: Config): ChatConnection {
    val connection = ChatConnection()
    connections += connection
    connection.setConfig(config)
    connection.connect(null, null, null, "key", null, null, false, null)
    return connection
  }

  private fun send(connection: ChatConnection, type: MessageType, text: String? = null) {
    // Every message goes to chat c1 with ctype "11", which the tests route to the subscriber under
    // ListenerKey(11).
    val msg = Hashtable<String, Any>(mapOf("chid" to "c1", "ctype" to "11"))
    if (text != null) msg["msg"] = text
    connection.sendMessage(OutgoingMessage(type.code, msg))
  }

  // J4
  @Test
  fun connectsSendsToAnotherMemberAndDisconnects() {
    val a = connect(Config("a"))
    // The server names users in connect order: the first connection is u1, the second u2.
    await("a connect u1")
    assertTrue(a.isConnected)
    val b = connect(Config("b"))
    await("b connect u2")
    b.addListener(ListenerKey(11), Subscriber("b"))
    send(b, MessageType.WM_JOIN)
    await("b join c1 [u2] 1")
    send(a, MessageType.WM_JOIN)
    send(a, MessageType.WM_TXT_MSG, "hello")
    await("b text c1 u1 hello")
    a.disconnect()
    // true marks the disconnect as one the code asked for.
    await("a disconnect true")
    assertFalse(a.isConnected)
  }

  @Test
  fun refusesToSendBeforeConnectedAndToConnectWithoutDomain() {
    val error = assertThrows(ChatException::class.java) { send(ChatConnection(), MessageType.WM_TXT_MSG, "x") }
    // Sending on a connection that never connected throws at once, with code 101.
    assertEquals(101, error.code)
    assertThrows(ChatConfigException::class.java) { connect(Config("a", " ")) }
    // A connect whose socket call fails leaves the connection free to connect again.
    assertThrows(ChatConfigException::class.java) { connect(Config("a", "local host")) }
    // Reuses the failed connection with a valid config to show that it can still connect.
    connections.last().apply { setConfig(Config("a")) }.connect(null, null, null, "key", null, null, false, null)
    await("a connect u1")
  }

  // J5
  @Test
  fun routesByChatTypeUntilRemovedAndHandsOtherTypesToTheListener() {
    val a = connect(Config("a"))
    await("a connect u1")
    val config = Config("b")
    val b = connect(config)
    await("b connect u2")
    b.addListener(ListenerKey(11), Subscriber("b11"))
    b.addListener(ListenerKey(12), Subscriber("b12"))
    b.setListener(object : ChatListener {
      override fun onMessage(mtype: Int?, msg: Any?) { events.add("b listener $mtype ${(msg as Hashtable<*, *>)["msg"]}") }
    })
    send(b, MessageType.WM_JOIN)
    assertEquals("b11 join c1 [u2] 1", next())
    send(a, MessageType.WM_JOIN)
    // Once a joins, the join event lists both users and a count of 2.
    assertEquals("b11 join c1 [u1, u2] 2", next())
    send(a, MessageType.WM_TXT_MSG, "one")
    assertEquals("b11 text c1 u1 one", next())
    b.removeListener(ListenerKey(11))
    send(a, MessageType.WM_TXT_MSG, "two")
    a.sendMessage(OutgoingMessage(99, Hashtable(mapOf("chid" to "c1", "msg" to "ninety-nine"))))
    // After ListenerKey(11) is removed, "two" produces no event. The next one is the type-99
    // message, which has no subscriber and so reaches the general listener.
    assertEquals("b listener 99 ninety-nine", next())
    // A server push of type -17 to b's session also goes to the listener.
    server.push(config.sid, -17, Hashtable(mapOf("msg" to "log")))
    assertEquals("b listener -17 log", next())
  }

  // J6
  @Test
  fun resumesAfterADropAndFollowsARedirectWithANewSession() {
    val config = Config("a")
    val a = connect(config)
    // Short retry delays keep the reconnect within the event timeout.
    a.retryDelays = listOf(100L, 100L, 100L, 100L)
    await("a connect u1")
    val sid = config.sid!!
    server.close(sid)
    assertEquals("a disconnect false", next())
    assertEquals("a reconnect", next())
    assertTrue(a.isConnected)
    // A resumed session keeps its original sid.
    assertEquals(sid, config.sid)

    val other = ChatServer.start()
    servers += other
    // The redirect points to the other server's port under the chat subdomain, so the client
    // connects afresh there.
    server.redirect(sid, "chat.localhost:" + other.socketPort())
    assertEquals("a connect u1", next())
    assertNotEquals(sid, config.sid)
    // The new sid is a session registered on the other server.
    assertTrue(other.state.socketSessions.containsKey(config.sid))
    assertTrue(a.isConnected)
  }
}
