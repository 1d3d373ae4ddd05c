/* Part of the chat server stand-in: the state that both endpoints read and write. */
package chatserver;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServerState {
  /** Socket sessions by sid (SocketEndpoint). */
  public final Map<String, SocketSession> socketSessions = new ConcurrentHashMap<>();
  /** Chat id to the sids of the socket sessions that joined the chat. */
  public final Map<String, Set<String>> chatMembers = new ConcurrentHashMap<>();
  /** Departments by id; a conversation for a department not listed here is taken at once. */
  public final Map<String, Department> departments = new ConcurrentHashMap<>();
  /** Conversations by chat id (HttpEndpoint). */
  public final Map<String, Conversation> conversations = new ConcurrentHashMap<>();
  /** Visitor details by user id. */
  public final Map<String, Map<String, Object>> visitors = new ConcurrentHashMap<>();
  /** The forms visitors submitted, as sent. */
  public final List<Map<String, Object>> forms = new CopyOnWriteArrayList<>();
  /** Visitors' answers to the translation consent, as sent. */
  public final List<Map<String, Object>> translationConsents = new CopyOnWriteArrayList<>();

  /**
   * A department: online operators take a conversation, busy ones queue it, offline ones refuse it, away
   * ones miss it at once; a closed one refuses conversations and messages left for it.
   */
  public static final class Department {
    public final String id;
    public final String name;
    public volatile String status;

    public Department(String id, String name, String status) {
      this.id = id;
      this.name = name;
      this.status = status;
    }
  }

  public static final class Conversation {
    public String chatId;
    /** The visitor id the conversation was given. */
    public String visitorId;
    public String acknowledgementKey;
    public String wmsChatId;
    /** "Chat" or "Call". */
    public String type;
    /** "open", "queued" or "missed". */
    public String status;
    public String question;
    public String departmentId;
    public String visitorName;
    public String visitorEmail;
    public long startTime;
    public long missedTime;
    public int queuePosition;
    public final Set<String> joinedSessions = ConcurrentHashMap.newKeySet();
    public final List<String> transcriptEmails = new CopyOnWriteArrayList<>();
    /** The visitor's unsent text, kept when the chat's end timer ran out. */
    public volatile String draft;
    /** The visitor's messages sent into the conversation after it started, over HTTP or the socket. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /** The places in messages of the visitor's messages, by their unique id. */
    public final Map<String, Integer> messageIndexes = new ConcurrentHashMap<>();
    /** The answers to input cards the visitor sent over the socket (their "meta" JSON). */
    public final List<String> cardAnswers = new CopyOnWriteArrayList<>();
    /** The unique ids of the conversation's messages that were deleted. */
    public final Set<String> deletedMessages = ConcurrentHashMap.newKeySet();
    /** The module's log lines sent for the conversation. */
    public final List<String> logs = new CopyOnWriteArrayList<>();

    /** Keeps the visitor's message text, under its unique id when it has one. */
    public synchronized void addMessage(String id, String text) {
      if (id != null) messageIndexes.put(id, messages.size());
      messages.add(text);
    }
  }

  /** The app's brand: its channel settings (the brand answer adds the departments), and its forms by app status (or "status/departmentId"). */
  public final Map<String, Object> channel = new ConcurrentHashMap<>();
  public final Map<String, Map<String, Object>> brandForms = new ConcurrentHashMap<>();

  /** The files of conversations by their URL: visitors upload and download them (HttpEndpoint), operators send them (SocketEndpoint). */
  public final Map<String, byte[]> files = new ConcurrentHashMap<>();

  /** Keeps the file of message messageId in chat chatId; gives its URL. */
  String keepFile(String chatId, String messageId, String fileName, byte[] bytes) {
    String url = "/files/" + chatId + "/" + messageId + "/" + fileName;
    files.put(url, bytes);
    return url;
  }

  /** The sids of the members of chat chatId. */
  Set<String> members(String chatId) {
    return chatMembers.computeIfAbsent(chatId, id -> ConcurrentHashMap.newKeySet());
  }

  /** The triggers started, as sent, with their "conversationId". */
  public final List<Map<String, Object>> triggers = new CopyOnWriteArrayList<>();
  /** The apps' custom actions, by name. */
  public final List<String> customActions = new CopyOnWriteArrayList<>();
}
