/*
 * Holds one conversation's values in memory, with the conversation id and type fixed at
 * construction and setters for most other fields. Accessors only copy fields; nothing here reads
 * or writes the store. Nested types carry a call's media ids, the attributes Gson writes under
 * one-letter keys, and the trigger of a triggered chat. The queue position starts at -1, which
 * canShowQueue treats as no queue, as it does 0.
 */
package com.zoho.livechat.android.models;

import app.triggers.TriggerEvent;
import com.google.gson.annotations.SerializedName;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import java.util.Map;

/** A stored conversation: one row of SIQ_CONVERSATIONS, keyed by its conversation id (CONVID). */
public class SalesIQChat {
    /**
     * Final together with type, so a chat keeps its conversation id and kind; chid and rchatid
     * have setters.
     */
    private final String convID;
    /**
     * WmsConnector's join update matches the CHATID column against this value.
     */
    private String chid;
    /**
     * WmsConnector passes this to ChatUi for typing and idle events.
     */
    private String rchatid;
    /**
     * No setter; WmsConnector saves received messages under it, or under an empty id when null.
     */
    private String visitorid;
    private long lastmsgtime;
    /**
     * A join from the socket writes STATUS 2 to the row; this object only changes through
     * setStatus.
     */
    private int status;
    private final Type type;
    private String deptid;
    private String departmentName;
    private String question;
    private Media media;
    /**
     * Boxed, so null means no value, distinct from 0.
     */
    private Long chatLastInitiatedTime;
    private Extras extras;
    /**
     * -1 until set; only positions above zero show the queue, e.g. 3 shows it while -1 or 0 do
     * not.
     */
    private int queuePosition = -1;
    private boolean triggeredChat;
    private String draft;
    private Message lastMessage;
    /**
     * No setter, and the constructor leaves it null.
     */
    private TriggerData triggerData;

    /**
     * Other fields start at Java defaults or their initialisers: queuePosition -1,
     * waitingTimerStartTime 0, and strings, timers and nested objects null.
     */
    public SalesIQChat(String convID, String chid, String visitorid, long lastmsgtime, int status, Type type) {
        this.convID = convID;
        this.chid = chid;
        this.visitorid = visitorid;
        this.lastmsgtime = lastmsgtime;
        this.status = status;
        this.type = type;
    }

    public String getConvID() { return convID; }
    public String getChid() { return chid; }
    public void setChid(String chid) { this.chid = chid; }
    public String getRchatid() { return rchatid; }
    public void setRchatid(String rchatid) { this.rchatid = rchatid; }
    public String getVisitorid() { return visitorid; }
    public long getLastmsgtime() { return lastmsgtime; }
    public void setLastmsgtime(long lastmsgtime) { this.lastmsgtime = lastmsgtime; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public Type getType() { return type; }
    public String getDeptid() { return deptid; }
    public void setDeptid(String deptid) { this.deptid = deptid; }
    public String getDepartmentName() { return departmentName; }
    public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
    public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }
    public Media getMedia() { return media; }
    public void setMedia(Media media) { this.media = media; }
    public Long getChatLastInitiatedTime() { return chatLastInitiatedTime; }
    public void setChatLastInitiatedTime(Long time) { this.chatLastInitiatedTime = time; }
    public Extras getExtras() { return extras; }
    public void setExtras(Extras extras) { this.extras = extras; }
    public int getQueuePosition() { return queuePosition; }
    public void setQueuePosition(int queuePosition) { this.queuePosition = queuePosition; }
    public boolean isTriggeredChat() { return triggeredChat; }
    public void setTriggeredChat(boolean triggeredChat) { this.triggeredChat = triggeredChat; }
    public String getDraft() { return draft; }
    public void setDraft(String draft) { this.draft = draft; }
    public Message getLastMessage() { return lastMessage; }
    public void setLastMessage(Message lastMessage) { this.lastMessage = lastMessage; }
    public TriggerData getTriggerData() { return triggerData; }

    private long waitingTimerStartTime;
    /**
     * Boxed with separate setters, so start and length may be set or cleared independently.
     */
    private Long timerStartTime;
    private Integer timerEndTime;

    /** When the visitor started waiting for an operator (ms), 0 when not waiting. */
    public long getWaitingTimerStartTime() { return waitingTimerStartTime; }
    public void setWaitingTimerStartTime(long time) { this.waitingTimerStartTime = time; }
    /** When the chat's end timer started (ms) and how long it runs (s); null without one. */
    public Long getTimerStartTime() { return timerStartTime; }
    public void setTimerStartTime(Long time) { this.timerStartTime = time; }
    public Integer getTimerEndTime() { return timerEndTime; }
    public void setTimerEndTime(Integer seconds) { this.timerEndTime = seconds; }
    /** Whether the window shows the visitor's place in the queue. */
    public boolean canShowQueue() { return queuePosition > 0; }

    /** The kind of conversation; stored in CHAT_TYPE by ordinal. */
    public enum Type { Chat, Call }

    /** The media session of a call. */
    public static class Media {
        /**
         * Public mutable fields and no constructor: a new Media has all three null.
         */
        public String mediaId;
        public String conversationId;
        public String recordingType;
    }

    /**
     * ConversationsLocalDataSource writes this whole object with Gson into the EXTRAS column.
     */
    public static class Extras {
        private final Attributes attributes;

        public Extras(Attributes attributes) { this.attributes = attributes; }

        public Attributes getAttributes() { return attributes; }

        /** The conversation's attributes: name, additional info, display picture and secret fields. */
        public static class Attributes {
            /**
             * The letters a to d, not the field names, are Gson's JSON keys, so renaming the Java
             * fields leaves stored EXTRAS JSON unchanged while changing a letter changes it.
             */
            @SerializedName("a") public String name;
            @SerializedName("b") public Map<String, String> additionalInfo;
            @SerializedName("c") public String encodedDisplayPicture;
            @SerializedName("d") public Map<String, String> customSecretFields;

            public Attributes(String name, Map<String, String> additionalInfo, String encodedDisplayPicture, Map<String, String> customSecretFields) {
                this.name = name;
                this.additionalInfo = additionalInfo;
                this.encodedDisplayPicture = encodedDisplayPicture;
                this.customSecretFields = customSecretFields;
            }
        }
    }

    /** The trigger that started a triggered chat: event, time, name, message JSON and encoded JSON. */
    public static class TriggerData {
        /**
         * Immutable: set once by the constructor, with no setters; any value may be null.
         */
        private final TriggerEvent event;
        private final Long time;
        private final String name;
        private final String message;
        private final String encoded;

        public TriggerData(TriggerEvent event, Long time, String name, String message, String encoded) {
            this.event = event;
            this.time = time;
            this.name = name;
            this.message = message;
            this.encoded = encoded;
        }

        public TriggerEvent getEvent() { return event; }
        public Long getTime() { return time; }
        public String getName() { return name; }
        public String getMessage() { return message; }
        public String getEncoded() { return encoded; }
    }
}
