/* Part of the chat server stand-in: the HTTP calls of the module's remote data sources, under /api.
   A body is JSON; an answer is {"data": …}, or {"error": {"code": …, "message": …}} with a 4xx status.
     POST /api/{screen}/conversations                 open a conversation (chat or call)
     POST /api/{screen}/conversations/{visitor}/join  join the socket session to the conversation's chat
     POST /api/{screen}/conversations/{chat}/transcript  mail the transcript
     POST /api/{screen}/leavemessage                  leave the question as a missed conversation
     POST /api/{screen}/forms                         submit a form
     POST /api/visitors/{user}                        update the visitor's details
     POST /api/{screen}/brand                         the brand: channel settings and the form for an app status
     POST /api/{screen}/translation                   the visitor's answer to the translation consent
     POST /api/{screen}/conversations/{chat}/draft    keep the visitor's unsent text
     POST /api/{screen}/status                        whether operators take chats and calls now
     POST /api/{screen}/conversations/{chat}/messages  a visitor's message in a conversation
     POST /api/{screen}/conversations/{chat}/files    upload a file of the visitor (its "content" in Base64)
     POST /api/{screen}/messages/delete               delete a message of a conversation
     POST /api/{screen}/messages/edit                 edit the text of a visitor's message in a conversation
     POST /api/{screen}/conversations/{key}/trigger   start a trigger (a bot's or the app's action) in a conversation
     POST /api/{screen}/conversations/{chat}/logs     the module's log lines
     POST /api/{screen}/actions                       record the app's custom action of a visitor
     POST /api/visitor/v2/{screen}/conversations/{visitor}/download  a file of the conversation, by "url" */
package chatserver;

import app.conversation.errors.ConversationAlreadyCreatedError;
import app.conversation.errors.OperatorsOfflineError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class HttpEndpoint {
  /** The module's error codes (app.conversation.errors) and the stand-in's own. */
  static final int OPERATORS_OFFLINE = OperatorsOfflineError.code;
  static final int CONVERSATION_ALREADY_CREATED = ConversationAlreadyCreatedError.code;
  static final int NOT_FOUND = 1005;
  static final int BAD_REQUEST = 1006;

  private static final Gson GSON = new Gson();

  private final HttpServer server;
  private final ServerState state;
  private final AtomicInteger ids = new AtomicInteger();

  HttpEndpoint(InetSocketAddress address, ServerState state) throws IOException {
    this.server = HttpServer.create(address, 0);
    this.state = state;
    server.createContext("/api/", this::handle);
    server.createContext("/api/visitor/", this::download);
  }

  void start() {
    server.start();
  }

  int port() {
    return server.getAddress().getPort();
  }

  void stop() {
    server.stop(0);
  }

  /** A refusal with its code; the status follows the code. */
  private static final class Refusal extends Exception {
    final int code;

    Refusal(int code, String message) {
      super(message);
      this.code = code;
    }

    int status() {
      return code == NOT_FOUND ? 404 : code == CONVERSATION_ALREADY_CREATED ? 409 : 400;
    }

    /** {"error": {"code": …, "message": …}}. */
    JsonObject answer() {
      JsonObject error = new JsonObject();
      error.addProperty("code", code);
      error.addProperty("message", getMessage());
      JsonObject answer = new JsonObject();
      answer.add("error", error);
      return answer;
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    JsonObject answer = new JsonObject();
    try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
      JsonElement parsed = JsonParser.parseReader(reader);
      JsonObject body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
      String[] path = exchange.getRequestURI().getPath().split("/");
      if (!"POST".equals(exchange.getRequestMethod())) throw new Refusal(BAD_REQUEST, "POST only");
      synchronized (state) {
        answer.add("data", route(path, body));
      }
    } catch (Refusal refusal) {
      status = refusal.status();
      answer = refusal.answer();
    } catch (RuntimeException e) {
      status = 500;
      answer.addProperty("message", String.valueOf(e));
    }
    byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  /** path = ["", "api", screen or "visitors", …]. */
  private JsonElement route(String[] path, JsonObject body) throws Refusal {
    if (path.length == 4 && path[2].equals("visitors")) {
      state.visitors.put(path[3], GSON.<Map<String, Object>>fromJson(body, Map.class));
      return null;
    }
    String resource = path.length > 3 ? path[3] : "";
    if (path.length == 4 && resource.equals("conversations")) return open(body);
    if (path.length == 4 && resource.equals("leavemessage")) return leaveMessage(body);
    if (path.length == 4 && resource.equals("forms")) {
      state.forms.add(GSON.<Map<String, Object>>fromJson(body, Map.class));
      return null;
    }
    if (path.length == 4 && resource.equals("brand")) return brand(body);
    if (path.length == 6 && resource.equals("conversations") && path[5].equals("join")) return join(path[4], body);
    if (path.length == 4 && resource.equals("status")) return status();
    if (path.length == 6 && resource.equals("conversations") && path[5].equals("messages")) return message(path[4], body);
    if (path.length == 6 && resource.equals("conversations") && path[5].equals("transcript")) {
      ServerState.Conversation conversation = conversation(path[4]);
      body.getAsJsonArray("emails").forEach(email -> conversation.transcriptEmails.add(email.getAsString()));
      return null;
    }
    if (path.length == 4 && resource.equals("translation")) {
      state.translationConsents.add(GSON.<Map<String, Object>>fromJson(body, Map.class));
      return null;
    }
    if (path.length == 6 && resource.equals("conversations") && path[5].equals("draft")) {
      conversation(path[4]).draft = string(body, "draft");
      return null;
    }
    if (path.length == 6 && resource.equals("conversations") && path[5].equals("files")) return upload(path[4], body);
    if (path.length == 5 && resource.equals("messages") && path[4].equals("delete")) {
      byKey(string(body, "conversationId")).deletedMessages.add(string(body, "messageId"));
      return null;
    }
    if (path.length == 5 && resource.equals("messages") && path[4].equals("edit")) {
      ServerState.Conversation conversation = byKey(string(body, "conversationId"));
      Integer index = conversation.messageIndexes.get(string(body, "messageId"));
      if (index == null) throw new Refusal(NOT_FOUND, "No message " + string(body, "messageId"));
      conversation.messages.set(index, string(body, "content"));
      return null;
    }
    if (path.length == 6 && resource.equals("conversations") && path[5].equals("trigger")) return trigger(path[4], body);
    if (path.length == 6 && resource.equals("conversations") && path[5].equals("logs")) {
      ServerState.Conversation conversation = conversation(path[4]);
      body.getAsJsonArray("logs").forEach(line -> conversation.logs.add(line.getAsString()));
      return null;
    }
    if (path.length == 4 && resource.equals("actions")) {
      state.customActions.add(string(body, "name"));
      return null;
    }
    throw new Refusal(NOT_FOUND, "No call " + String.join("/", path));
  }

  private static String string(JsonObject body, String name) {
    JsonElement value = body.get(name);
    return value == null || value.isJsonNull() ? null : value.getAsString();
  }

  /** The conversation of chatId; a refusal when there is none. */
  private ServerState.Conversation conversation(String chatId) throws Refusal {
    ServerState.Conversation conversation = state.conversations.get(chatId);
    if (conversation == null) throw new Refusal(NOT_FOUND, "No conversation " + chatId);
    return conversation;
  }

  private ServerState.Conversation byAcknowledgementKey(String key) {
    for (ServerState.Conversation conversation : state.conversations.values()) {
      if (conversation.acknowledgementKey.equals(key)) return conversation;
    }
    return null;
  }

  /** The conversation of an acknowledgement key; a refusal when there is none. */
  private ServerState.Conversation byKey(String key) throws Refusal {
    ServerState.Conversation conversation = byAcknowledgementKey(key);
    if (conversation == null) throw new Refusal(NOT_FOUND, "No conversation " + key);
    return conversation;
  }

  /** The conversation that gave visitorId; a refusal when there is none. */
  private ServerState.Conversation byVisitorId(String visitorId) throws Refusal {
    for (ServerState.Conversation conversation : state.conversations.values()) {
      if (conversation.visitorId.equals(visitorId)) return conversation;
    }
    throw new Refusal(NOT_FOUND, "No conversation for " + visitorId);
  }

  private ServerState.Conversation newConversation(JsonObject body, String key, String type, String departmentId) {
    ServerState.Conversation conversation = new ServerState.Conversation();
    int id = ids.incrementAndGet();
    conversation.chatId = "LD" + id;
    conversation.visitorId = "V" + id;
    conversation.wmsChatId = "WMS" + id;
    conversation.acknowledgementKey = key;
    conversation.type = type;
    conversation.question = string(body, "question");
    conversation.departmentId = departmentId;
    conversation.visitorName = string(body, "name");
    conversation.visitorEmail = string(body, "email");
    conversation.startTime = System.currentTimeMillis();
    state.conversations.put(conversation.chatId, conversation);
    return conversation;
  }

  private JsonElement open(JsonObject body) throws Refusal {
    String key = string(body, "acknowledgementKey");
    if (key == null || string(body, "visitorWmsId") == null || string(body, "question") == null) {
      throw new Refusal(BAD_REQUEST, "acknowledgementKey, visitorWmsId and question are required");
    }
    if (byAcknowledgementKey(key) != null) throw new Refusal(CONVERSATION_ALREADY_CREATED, "Conversation already created");
    String departmentId = string(body, "departmentId") != null ? string(body, "departmentId") : string(body, "department");
    ServerState.Department department = departmentId == null ? null : state.departments.get(departmentId);
    if (department != null && (department.status.equals("offline") || department.status.equals("closed"))) {
      throw new Refusal(OPERATORS_OFFLINE, "Operators are offline");
    }
    String type = "Audio".equals(string(body, "conversationType")) ? "Call" : "Chat";
    ServerState.Conversation conversation = newConversation(body, key, type, departmentId);
    conversation.status = "open";
    // The visitor's socket session is a member of the conversation's chat.
    for (SocketSession session : state.socketSessions.values()) {
      if (session.uname.equals(string(body, "visitorWmsId"))) state.members(conversation.chatId).add(session.sid);
    }
    if (department != null && department.status.equals("busy")) {
      conversation.status = "queued";
      for (ServerState.Conversation other : state.conversations.values()) {
        if (other.status.equals("queued") && departmentId.equals(other.departmentId)) conversation.queuePosition++;
      }
    }
    if (department != null && department.status.equals("away")) {
      conversation.status = "missed";
      conversation.missedTime = System.currentTimeMillis();
    }
    return describe(conversation);
  }

  private JsonElement leaveMessage(JsonObject body) throws Refusal {
    String key = string(body, "conversationId");
    if (key == null || string(body, "question") == null) throw new Refusal(BAD_REQUEST, "conversationId and question are required");
    ServerState.Department department = state.departments.get(String.valueOf(string(body, "departmentId")));
    if (department != null && department.status.equals("closed")) throw new Refusal(OPERATORS_OFFLINE, "The department takes no messages");
    ServerState.Conversation conversation = byAcknowledgementKey(key);
    if (conversation == null) {
      String type = "Call".equals(string(body, "conversationInfo")) ? "Call" : "Chat";
      conversation = newConversation(body, key, type, string(body, "departmentId"));
    }
    conversation.status = "missed";
    conversation.missedTime = System.currentTimeMillis();
    return describe(conversation);
  }

  private JsonElement join(String visitorId, JsonObject body) throws Refusal {
    ServerState.Conversation conversation = byVisitorId(visitorId);
    String sessionId = string(body, "sessionId");
    if (sessionId == null || !state.socketSessions.containsKey(sessionId)) throw new Refusal(BAD_REQUEST, "No socket session " + sessionId);
    conversation.joinedSessions.add(sessionId);
    state.members(conversation.chatId).add(sessionId);
    return null;
  }

  /** The conversation as the module's ConversationResponse reads it. */
  private JsonObject describe(ServerState.Conversation conversation) {
    JsonObject json = new JsonObject();
    json.addProperty("acknowledgementKey", conversation.acknowledgementKey);
    json.addProperty("type", conversation.type);
    json.addProperty("chatId", conversation.chatId);
    json.addProperty("id", conversation.visitorId);
    json.addProperty("wmsChatId", conversation.wmsChatId);
    json.addProperty("referenceId", conversation.chatId);
    json.addProperty("question", conversation.question);
    json.addProperty("startTime", String.valueOf(conversation.startTime));
    json.addProperty("lastModifiedTime", conversation.missedTime > 0 ? conversation.missedTime : conversation.startTime);
    if (conversation.missedTime > 0) json.addProperty("missedTime", conversation.missedTime);
    JsonObject status = new JsonObject();
    status.addProperty("state", conversation.status.equals("missed") ? 3 : 1);
    json.add("chatStatus", status);
    ServerState.Department department = conversation.departmentId == null ? null : state.departments.get(conversation.departmentId);
    if (conversation.departmentId != null) {
      JsonObject departmentJson = new JsonObject();
      departmentJson.addProperty("id", conversation.departmentId);
      departmentJson.addProperty("name", department == null ? null : department.name);
      json.add("department", departmentJson);
    }
    boolean queued = conversation.status.equals("queued");
    if (queued) {
      json.addProperty("queueType", conversation.type.toLowerCase());
      json.addProperty("currentPosition", conversation.queuePosition);
    }
    if (conversation.type.equals("Call")) {
      JsonObject media = new JsonObject();
      media.addProperty("mediaId", "M" + conversation.chatId);
      media.addProperty("conversationId", conversation.chatId);
      if (queued) media.addProperty("operation", "Queue");
      json.add("mediaData", media);
    }
    return json;
  }

  /** The channel's settings with its departments, online while their operators take chats, and the form for the app status. */
  private JsonElement brand(JsonObject body) {
    String status = string(body, "appStatus");
    String departmentId = string(body, "departmentId");
    Map<String, Object> form = departmentId == null ? null : state.brandForms.get(status + "/" + departmentId);
    JsonObject channel = GSON.toJsonTree(state.channel).getAsJsonObject();
    JsonArray departments = new JsonArray();
    for (ServerState.Department department : state.departments.values()) {
      JsonObject item = new JsonObject();
      item.addProperty("id", department.id);
      item.addProperty("name", department.name);
      item.addProperty("isOnline", department.status.equals("online") || department.status.equals("busy"));
      departments.add(item);
    }
    channel.add("departments", departments);
    JsonObject json = new JsonObject();
    json.add("channel", channel);
    json.add("form", GSON.toJsonTree(form != null ? form : state.brandForms.get(status)));
    return json;
  }

  /** Operators take chats and calls while a department is online or busy, or when none is listed. */
  private JsonElement status() {
    boolean available = state.departments.isEmpty();
    for (ServerState.Department department : state.departments.values()) {
      available |= department.status.equals("online") || department.status.equals("busy");
    }
    JsonObject json = new JsonObject();
    json.addProperty("Chat", available);
    json.addProperty("Call", available);
    return json;
  }

  /** A visitor's message opens the conversation again, unless its department's operators are not there. */
  private JsonElement message(String chatId, JsonObject body) throws Refusal {
    ServerState.Conversation conversation = conversation(chatId);
    ServerState.Department department = conversation.departmentId == null ? null : state.departments.get(conversation.departmentId);
    if (department != null && !department.status.equals("online") && !department.status.equals("busy")) {
      throw new Refusal(OPERATORS_OFFLINE, "Operators are offline");
    }
    conversation.addMessage(string(body, "messageId"), string(body, "content"));
    conversation.status = "open";
    return null;
  }

  /** Keeps the file of a visitor's message under its URL; answers the URL. */
  private JsonElement upload(String chatId, JsonObject body) throws Refusal {
    conversation(chatId);
    String content = string(body, "content");
    if (content == null || string(body, "fileName") == null) throw new Refusal(BAD_REQUEST, "fileName and content are required");
    String url = state.keepFile(chatId, string(body, "messageId"), string(body, "fileName"), java.util.Base64.getDecoder().decode(content));
    JsonObject json = new JsonObject();
    json.addProperty("url", url);
    return json;
  }

  /** A conversation with an open or queued chat takes no trigger; another one records it. */
  private JsonElement trigger(String key, JsonObject body) throws Refusal {
    ServerState.Conversation active = byAcknowledgementKey(key);
    if (active != null && !active.status.equals("missed")) throw new Refusal(CONVERSATION_ALREADY_CREATED, "A chat is already active");
    Map<String, Object> trigger = GSON.fromJson(body, Map.class);
    trigger.put("conversationId", key);
    state.triggers.add(trigger);
    return null;
  }

  /** Answers the bytes of the file at the body's "url" to a visitor of a conversation; a refusal as JSON. */
  private void download(HttpExchange exchange) throws IOException {
    byte[] bytes;
    int status = 200;
    try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
      String[] path = exchange.getRequestURI().getPath().split("/");
      JsonObject body = JsonParser.parseReader(reader).getAsJsonObject();
      if (path.length != 8 || !path[7].equals("download")) throw new Refusal(NOT_FOUND, "No call " + String.join("/", path));
      byVisitorId(path[6]);
      bytes = state.files.get(string(body, "url"));
      if (bytes == null) throw new Refusal(NOT_FOUND, "No file " + string(body, "url"));
    } catch (Refusal refusal) {
      status = refusal.status();
      bytes = refusal.answer().toString().getBytes(StandardCharsets.UTF_8);
    }
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }
}
