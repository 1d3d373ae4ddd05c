package app.conversation

import android.app.Application
import android.content.ContentValues
import app.calls.CallUtil
import app.channels.ChannelType
import app.core.ActiveSessionState
import app.core.TimeUtil
import app.coroutines.AppScopes
import app.domain.ConversationsRepositoryContract
import app.utils.fromJsonOrNull
import app.utils.isNotNullOrEmpty
import app.utils.orZero
import app.utils.toIntOrDefault
import app.utils.toIntOrZero
import app.utils.toLongOrZero
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.messages.data.repository.mapper.g
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.launch

class ConversationRepository private constructor(private val application: Application) : ConversationsRepositoryContract {

	/**
	 * Merges a server conversation into the local chat row keyed by chatId. Call conversations are
	 * rebuilt from the response; others must already exist locally.
	 */
	private suspend fun updateConversation(
		response: ConversationResponse,
		chatId: String,
		cancelAudio: Message?,
		checkLMtime: Boolean
	) {
		val chat: SalesIQChat?
		if (response.type == ConversationResponse.Type.Call) {
			chat = SalesIQChat(
				chatId,
				response.chatId,
				response.id,
				response.lastModifiedTime.orZero(),
				1,
				SalesIQChat.c_2.Call
			)
			chat.setDeptid(response.department?.id)
			chat.setDepartmentName(response.department?.name)
			chat.setMedia(
				getGson().fromJsonOrNull(getGson().toJson(response.mediaData), SalesIQChat.Media::class.java)
			)
			chat.setChatLastInitiatedTime(response.startTime?.toLongOrNull())
			response.question.let {
				chat.setQuestion(it)
			}
			chat.setLastmsgtime(response.lastModifiedTime.orZero())

			val conversationAttr = getConversationLocalDataSource().getConversationAttributes()[chatId]
			val callExtras = conversationAttr?.let {
				SalesIQChat.Extras(
					SalesIQChat.Extras.a_2(
						it.name,
						it.additionalInfo,
						it.encodedDisplayPicture,
						it.customSecretFields
					)
				)
			}
			chat.setExtras(callExtras)

			// Syncs the rebuilt call chat before the row update below, which targets the same
			// CONVID.
			chat.let { com.zoho.livechat.android.provider.a_2.INSTANCE.syncConversation(it) }
			// The cancel audio message is saved only when a visitor id is known.
			if (cancelAudio != null && getChatRepository().getVisitorId() != null){
				val messageEntity = com.zoho.livechat.android.modules.messages.data.repository.mapper.a_2.a(
					cancelAudio, getGson(), getChatRepository().getVisitorId()!!
				)
				getMessageRepository().saveMessage(messageEntity)
			}
		} else {
			chat = LiveChatUtil.getChatFromConvID(chatId)
		}


		if (response.chatStatus?.state == 3) {
			val activeChats = arrayListOf<ChannelType>()
			if (LiveChatUtil.isChatEnabled()) activeChats.add(ChannelType.Chat)
			if (CallUtil.isCallsEnabled()) activeChats.add(ChannelType.Call)
			getChatStatusManager().updateAvailableChannels(activeChats)
		}

		// This runs before the null check, so triggered chat cleanup happens even when no chat is
		// found.
		if (chat != null && chat.isTriggeredChat && chat.chid != null) {
			getMessageRepository().updateTriggeredChat(chat.convID)
			if (response.chatId != null) {
				AppScopes.appScope.launch {
					handleTriggeredChatAsync(chat, this@ConversationRepository, chatId, response)
				}
			}
		}

		// Ids and question status are updated even when chat is null and the method returns next.
		getMessageRepository().updateConversationIds(null, chatId, response.id, response.chatId,response.wmsChatId)
		getMessageRepository().updateMessageStatus(response.id, Message.g_2.Question, Message.f_2.Sent)
		if (chat == null) {
			return
		}
		val cvvalues = ContentValues()
		response.department?.id?.let { cvvalues.put("DEPTID", it) }
		response.referenceId?.let { cvvalues.put("VISITID", it) }
		response.startTime?.let { cvvalues.put("LAST_INITIATED_TIME", it) }
		response.endTime?.let { cvvalues.put("END_TIME", it) }
		response.missedTime?.let { cvvalues.put("MISSED_TIME", it) }
		cvvalues.put("LMTIME", response.lastModifiedTime ?: TimeUtil.currentTime())

		// CHATID, STATUS and the attender fields are written only when this start time is newer
		// than the stored latest time. A null start time counts as 0, so it never wins over a
		// stored time of 0 or more.
		if (response.chatId != null && response.startTime.toLongOrZero()
			> getConversationsDataSource().getLatestConversationTime(response.chatId).data.orZero()) {
			cvvalues.put("CHATID", response.chatId)
			cvvalues.put("RCHATID", response.wmsChatId)
			cvvalues.put("RCHATID", response.wmsChatId)
			cvvalues.put("VISITORID", response.id)
			if (response.chatStatus?.state == 3) {
				AppScopes.appScope.launch {
					onChatStatusChanged()
				}
				cvvalues.put("STATUS", 3)
				response.attender?.let { attender ->
					cvvalues.put("ATTENDER_ID", attender.id ?: "")
					cvvalues.put("ATTENDER_IMGKEY", attender.imageKey ?: "")
					cvvalues.put("ATTENDER", attender.name ?: "")
					cvvalues.put("IS_CALL_ENABLED_FOR_ATTENDER", attender.callEnabled)
					cvvalues.put("ISBOTATTENDER", attender.isBot)
				}
				cvvalues.put("ATTENDER_ID", "")
				cvvalues.put("ATTENDER", "")
				cvvalues.put("ATTENDER_IMGKEY", "")
				cvvalues.put("ATTENDER_EMAIL", "")
				cvvalues.put("UNREAD_COUNT", 0)
				cvvalues.put("TIMER_START_TIME", 0)
				cvvalues.put("TIMER_END_TIME", 0)
				cvvalues.put("QUEUEPOSITION", -1)
				cvvalues.put("QUEUE_END_TIME", -1)
				cvvalues.put("QUEUE_START_TIME", -1)
				cvvalues.put("SHOW_QUEUE", 0)
			} else {
				// A state other than 3 gives STATUS 5 when checkLMtime is set, and 1 otherwise.
				cvvalues.put("STATUS", if (!checkLMtime) 1 else 5)
			}
		} else {
			LiveChatUtil.log("NewConversationFallback")
		}

		val waitingTime = if (response.type == ConversationResponse.Type.Call) {
			getChatRepository().getChannel()?.callConfigurations?.sdkWaitingTime.toIntOrZero()
		} else {
			LiveChatUtil.getChatWaitingTime().toIntOrZero()
		}
		// The waiting timer starts only for a queued response with a positive waiting time. A
		// missing or non-numeric time reads as 0, so no timer is started.
		if (response.queueType.isNotNullOrEmpty() && waitingTime > 0) {
			cvvalues.put("WAITING_TIMER_START_TIME", TimeUtil.currentTime())
		}

		val gson = getGson()
		// The also block clears attributes.d on the live chat's extras, not on a copy, before they
		// are serialized.
		val extras = chat.extras?.also { it.attributes?.d = null }
		cvvalues.put("EXTRAS", gson.toJson(extras))
		application.contentResolver?.update(
			com.zoho.livechat.android.provider.b_2.a_2.a,
			cvvalues,
			"CONVID=?",
			arrayOf(chatId)
		)

		if (ActiveSessionState.isActive() && ActiveSessionState.getChatId() == chat.chid) {
			ActiveSessionState.update(true, response.chatId)
		}

		// Queue details are only kept for queued chats and calls
		val isQueued = (response.queueType != null
				&& (response.module.equals("chat_queue", ignoreCase = true)
				|| response.queueType.equals("chat", ignoreCase = true)
				|| response.queueType.equals("call", ignoreCase = true)))
				|| response.mediaData?.operation == MediaResponse.Operation.Queue
		if (isQueued) {
			if (response.chatId != null) {
				getConversationsDataSource().updateChatQueueDetails(
					response.chatId,
					response.currentPosition,
					response.averageResponseTime
				)
			}
			// A missing or non-numeric position becomes -1.
			chat.setQueuePosition(response.currentPosition.toIntOrDefault(-1))
		}

		// Chats with status 2 keep their current chid.
		if (chat.status != 2) {
			getMessageRepository().updateConversationIds(null, chatId, response.id, response.chatId,response.wmsChatId)
			chat.setChid(response.chatId)
			getMessageRepository().updateMessageStatus(response.id, Message.g_2.Question, Message.f_2.Sent)
		}

		if (LiveChatUtil.isMultipleChatsDisabled() && LiveChatUtil.isTriggerChatAvailable()) {
			LiveChatUtil.deleteTriggerChat()
		}

		// Only call chats with a positive queue position fire QUEUE_POSITION.
		if (chat.type == SalesIQChat.c_2.Call && chat.queuePosition > 0) {
			LiveChatUtil.triggerChatListener("QUEUE_POSITION", chat)
		}

		val responseChatId = response.chatId
		// Without a server chat id there is no last message to load, so the chat opens with the
		// last message it already holds.
		if (responseChatId == null) {
			chat.setLastMessage(chat.lastMessage)
			LiveChatUtil.triggerChatListener("CHAT_OPEN", chat)
			return
		}

		val messageEntity = getMessageRepository().getLastMessage(responseChatId).data
		val message: Message? = messageEntity?.g(application, getGson())

		chat.setLastMessage(message ?: chat.lastMessage)

		LiveChatUtil.triggerChatListener("CHAT_OPEN", chat)


	}

	companion object {
		private var instance: ConversationRepository? = null
		private val lock = Any()
		/**
		 * Only the first Application passed is kept; later calls return the same instance.
		 */
		fun getInstance(application: Application):
				ConversationRepository? = instance ?: synchronized(lock) {
			instance ?: ConversationRepository(application).also { instance = it }
		}
	}
}
