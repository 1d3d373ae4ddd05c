/*
 * Gives a chat type's subscriber one callback per kind of chat notice: joins, text and
 * attachments, presence, membership, info, typing state and title changes. Each callback takes the
 * chat id first, so an implementation tells chats apart by it.
 */
package events;

import messages.MessageArgs;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The messages of one chat type, as ChatConnection routes them. Each callback does nothing unless
 * overridden.
 */
public interface MessageListener {
    /**
     * The member list comes untyped, as a raw ArrayList, and participantCount is a String, so
     * parse it before doing arithmetic with it.
     */
    default void onJoin(String chatId, String title, String history, ArrayList users, String blockPnsInterval, String addInfo, String participantCount, Hashtable extras) {
    }

    default void onTextMessage(String chatId, String sender, String displayName, String history, Object content, String msgId, String msgUid, String time, boolean nc, String addInfo, Object meta, String message, Hashtable extras) {
    }

    default void onAttachment(String chatId, String sender, String displayName, Object content, String msgId, String msgUid, String history, String mod, boolean nc, String time, String addInfo, Object meta, String message, Hashtable extras) {
    }

    /**
     * Presence notices carry their status code and message in MessageArgs rather than as separate
     * parameters.
     */
    default void onUserOnline(String chatId, String uname, String displayName, MessageArgs args) {
    }

    default void onUserOffline(String chatId, String uname, String displayName, MessageArgs args) {
    }

    /**
     * Members added and removed share one signature, so an implementation can route both to one
     * handler.
     */
    default void onMembersAdded(String chatId, String operatorId, String operatorName, ArrayList users, String participantCount, String time, Hashtable extras) {
    }

    default void onMembersRemoved(String chatId, String operatorId, String operatorName, ArrayList users, String participantCount, String time, Hashtable extras) {
    }

    default void onInvited(String chatId, String userId, String nickName) {
    }

    default void onRemoved(String chatId, String userId, String nickName) {
    }

    /**
     * Here users is typed Object, unlike the ArrayList of the membership callbacks, so check its
     * type before casting it.
     */
    default void onInfoMessage(String chatId, String mode, String access, String title, String operatorId, String operatorName, Object users, String time, String msgUid, String addInfo, String chatType, String customGroup, Hashtable extras) {
    }

    /**
     * onTyping, onIdle and onTextEntered report a user's typing state; only onTyping also passes
     * the raw message table.
     */
    default void onTyping(String chatId, String userId, Hashtable msg) {
    }

    default void onIdle(String chatId, String userId) {
    }

    default void onTextEntered(String chatId, String userId) {
    }

    default void onTitleChange(String chatId, String userId, String title, String time, Hashtable msg) {
    }
}
