package app.conversation

import android.app.Application
import app.chat.ui.ChatUi
import calls.CallParams
import callback.VisitorDetails
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.u_2
import com.zoho.livechat.android.utils.MobilistenUtil
import java.text.DecimalFormat
import preferencekeys.getPreferenceKey
import preferences.ContextRequestType
import session.SessionUtil

// This file shows part 2 of 6 of the ConversationRepository class. It holds the singleton
// accessor and the private handler that reacts to a conversation response: it clears the
// acknowledgement context, updates the stored conversation attributes, and starts or joins a
// call or queue flow, then hands over to the general conversation handler. The listed members
// are declared in the other parts and are used here:
//   private fun getPreferenceStore(): PreferenceStore
//   private fun getChatStore(): VisitorStore
//   override fun clearOngoingConversationContext(acknowledgementKey: String)
//   override suspend fun joinConversation(chatId: String, id: String)
//   private suspend fun handleConversation(response: ConversationResponse, chatId: String, message: Message?, isQueue: Boolean)
class ConversationRepository private constructor(
    // Application instance provided for context and application-level access.
    private val application: Application
) : ConversationSource {

    companion object {
        private var lock: Any = Any()
        private var instance: ConversationRepository? = null

        fun getInstance(application: Application): ConversationRepository {
            // Only the first Application passed in is kept. Later calls return that instance and
            // ignore their argument.
            synchronized(lock) {
                var repository = instance
                if (repository == null) {
                    repository = ConversationRepository(application)
                    instance = repository
                }
                return repository
            }
        }
    }

    private suspend fun handleConversationResponse(
        conversationResponse: ConversationResponse?,
        chatId: String,
        isQueue: Boolean,
        messageEntity: Message?,
        attachmentBeingSent: VisitorDetails?
    ) {
        // A null response returns before anything runs, so the acknowledgement context and stored
        // attributes stay as they were and the general handler is never reached.
        if (conversationResponse == null) {
            return
        }
        clearOngoingConversationContext(conversationResponse.acknowledgementKey)
        // The acknowledgement key is dropped from the stored attributes too. Nothing is written
        // when this chat has no attributes.
        val conversationAttributes = getPreferenceStore().getConversationAttributes()[chatId]
        conversationAttributes?.let {
            getPreferenceStore().getConversationAttributes()[chatId] = it.copy(acknowledgementKey = null)
        }
        if (conversationResponse.type == ConversationResponse.Type.Call) {
            // A direct call starts only when the response has no queue type and its media
            // operation is not Queue. Either marker sends it down the queue path.
            if (conversationResponse.queueType == null && conversationResponse.mediaData?.operation != MediaResponse.Operation.Queue) {
                val mediaData = conversationResponse.mediaData
                if (mediaData != null) {
                    // The join uses the chat id carried in the response, not the chatId argument,
                    // and is skipped when the response has none.
                    conversationResponse.chatId?.let {
                        joinConversation(it, conversationResponse.id)
                    }
                    attachmentBeingSent?.let {
                        // Start the call with the credentials received for this media session
                        val callParams = CallParams(
                            getChatStore().getChannel()?.callConfigurations?.appName ?: "",
                            MobilistenUtil.e(),
                            application.packageName,
                            mediaData.rtcpCredential?.clientOtp,
                            mediaData.rtcpCredential?.conferenceKey,
                            mediaData.rtcpCredential?.userId,
                            mediaData.conversationId,
                            mediaData.mediaId,
                            "",
                            mediaData.recordingType,
                            sessionToken = SessionUtil.getToken()!!
                        )
                        it.handleMiniCallCardForChatWithNumber(callParams)
                    }
                } else {
                    attachmentBeingSent?.showMessage(application.getString(u_2.g))
                }
            } else {
                ChatUi.onCallQueued(
                    conversationResponse.id,
                    conversationResponse.mediaData?.mediaId
                )
                attachmentBeingSent?.let { messageListViewModel ->
                    val attachment = DecimalFormat("00").format(
                        conversationResponse.currentPosition.coerceAtLeast(
                            1
                        )
                    )
                    // A null stored value counts as false, so the timer shows only when the flag
                    // is exactly true.
                    val showTimer = getChatStore().getBoolean(getPreferenceKey(ContextRequestType.CallsQueuePosition)).value == true
                    messageListViewModel.showQueuePosition(
                        u_2.F3,
                        attachment,
                        showTimer
                    )
                }
            }
        }
        // Every non-null response reaches the general handler, after any call or queue handling
        // and whatever its type.
        handleConversation(conversationResponse, chatId, messageEntity, isQueue)
    }

}
