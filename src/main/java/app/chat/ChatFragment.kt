package app.chat

import android.content.DialogInterface
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import com.zoho.livechat.android.utils.LiveChatUtil
import app.api.ChatSendRequest
import dialogs.AlertDialogUtil
import font.ChatPrefs
import store.WaitingChatStore
import sync.SyncMessagesTranscriptUseCase
import ui.insets.isNotEmpty
import ui.insets.orZeroInt
import ui.insets.orZeroLong
import ui.insets.parseInt
import ui.insets.parseLong
import ui.insets.setTextColorRes
import ui.insets.toDecodedString
import util.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatFragment : Fragment() {

    private fun onConsentAccepted(caseConsent: Boolean, eChatFrag: ChatFragment, language: String?, dialog: DialogInterface, which: Int) {
        // Acceptance is sent only in mandatory mode. The positive button in the other mode sends
        // no request.
        if (caseConsent) {
            val chat = eChatFrag.chat
            ChatSendRequest(chat?.visitorid, language, true).send()
        }
    }

    private fun onConsentDeclined(eChatFrag: ChatFragment, language: String?, dialog: DialogInterface, which: Int) {
        val chat = eChatFrag.chat
        ChatSendRequest(chat?.visitorid, language, false).send()
    }

    private suspend fun handleIntent(intent: Intent) {
        val message = intent.getStringExtra("message")

        // Message names are matched ignoring case, except "triggered_chat" further down, which
        // must match exactly.
        if (message != null && message.equals("refreshchat", true)) {
            val eChatId = intent.getStringExtra("chid")
            val conversationId = intent.getStringExtra("conversation_id")

            // Captured before any reload so that a status change caused by this refresh can be
            // detected when notifying the adapter.
            val oldStatus = chat?.status

            if (eChatId.isNotEmpty() || conversationId.isNotEmpty()) {
                // Reload from storage only for the open chat, or for a temporary/triggered chat when no chat id is known yet
                var shouldLoadFromDB = true
                val existingChatId = chid

                if (existingChatId.isNotEmpty() && existingChatId == eChatId) {
                    shouldLoadFromDB = true
                } else {
                    // Another chat is already open, so a refresh for a different chat id must not
                    // replace it.
                    if (existingChatId != null) {
                        shouldLoadFromDB = false
                    } else {
                        val existingChatTempId = chat?.chid
                        val isTempChat = existingChatTempId != null && existingChatTempId.equals("temp_chid", true)

                        if (!isTempChat && chat?.isTriggeredChat != true) {
                            shouldLoadFromDB = false
                        }

                        // A started form context blocks the reload even for a temporary or
                        // triggered chat.
                        if (shouldLoadFromDB && LiveChatUtil.isFormContextStarted()) {
                            shouldLoadFromDB = false
                        }
                    }
                }

                // A mail-result broadcast only reports the outcome, so the chat is not reloaded
                // for it.
                if (shouldLoadFromDB && !intent.hasExtra("sentmail")) {
                    val loadedChat = withContext(Dispatchers.IO) {
                        ChatByChidCoroutine(eChatId)
                    }
                    if (loadedChat != null) {
                        chat = loadedChat
                    }
                    // The current chat id is set to the broadcast id even when no chat was found
                    // for it.
                    LiveChatUtil.setCurrentChatID(eChatId)
                    if (chat.isNotEmpty() && chat?.chid.isNotEmpty()) {
                        tempChatId = chat?.chid
                    }
                } else {
                    activity?.invalidateOptionsMenu()
                }

                var conversationFetched = false
                if (!conversationId.isNullOrEmpty()) {
                    var shouldLoadConv = true
                    // The stored id is compared case-sensitively, but the current chat's convID is
                    // compared ignoring case.
                    val existingConvId = convId
                    if (existingConvId.isNotEmpty() && existingConvId == conversationId) {
                        shouldLoadConv = true
                    } else {
                        val currentChat = chat
                        if (!currentChat.isNotEmpty() || !currentChat?.convID.equals(conversationId, true)) {
                            shouldLoadConv = false
                        }
                    }

                    if (shouldLoadConv) {
                        conversationFetched = true
                        val loadedChat = withContext(Dispatchers.IO) {
                            ChatByConvIdCoroutine(conversationId)
                        }
                        if (loadedChat != null) {
                            chat = loadedChat
                        }
                        if (chat.isNotEmpty() && chat?.chid.isNotEmpty()) {
                            tempChatId = chat?.chid
                        }
                    }
                }

                // The options menu is refreshed only when no conversation load happened here.
                if (!conversationFetched) {
                    activity?.invalidateOptionsMenu()
                }

                // This loads by id a second time, and only when the broadcast id matches the
                // current chat ignoring case.
                if (chat.isNotEmpty() && eChatId.equals(chat?.chid, true)) {
                    val loadedChat = withContext(Dispatchers.IO) {
                        ChatByIdCoroutine(eChatId)
                    }
                    if (loadedChat != null) {
                        chat = loadedChat
                    }
                    setDefaultTitle()
                }

                if (chat.isNotEmpty()) {
                    chatViewModel.setAndRefreshCurrentConversationData(chat!!.convID, chat!!.chid)
                    adapter?.updateChat(chat)
                    // A full rebind happens only when the status differs from the value before
                    // this refresh.
                    if (oldStatus != chat?.status) {
                        adapter?.notifyDataSetChanged()
                    }
                }

                // Only the first matching extra is handled, in this order: endchat, sentmail,
                // StartWaitingTimer, then EndWaitingTimer or the banner.
                if (chat.isNotEmpty() && eChatId.equals(chat?.chid, true)) {
                    if (intent.hasExtra("endchat")) {
                        chatViewModel.resetMessageActionState()
                        chatViewHolder.timerLayout.visibility = View.GONE
                        runEaAction()
                        restartAfterChatEnd()
                        cleanUpRecording()
                        optionsViewHolder?.cancel()
                        queueTimer?.cancel()
                        inactivityTimer?.cancel()
                        LiveChatUtil.hideKeyboard(chatViewHolder.rootView)
                        refreshChatState()
                        adapter?.notifyDataSetChanged()
                        // The translation consent dialog is kept in alertDialog, so ending the
                        // chat also dismisses it.
                        if (alertDialog?.isShowing == true) {
                            alertDialog?.dismiss()
                        }
                    } else if (intent.hasExtra("sentmail")) {
                        if (intent.getBooleanExtra("sentmail", false)) {
                            Toast.makeText(context, R.string.mail_sent_message, Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, R.string.mail_failed_message, Toast.LENGTH_SHORT).show()
                        }
                        refreshChat()
                    } else if (intent.hasExtra("StartWaitingTimer")) {
                        chat?.let { c ->
                            if (c.waitingTimerStartTime > 0 && LiveChatUtil.getChatWaitingTime() > 0) {
                                startCountdown(c.waitingTimerStartTime, LiveChatUtil.getChatWaitingTime())
                            } else if (!c.canShowQueue()) {
                                chatViewHolder.queueLayout.visibility = View.GONE
                                inactivityTimer?.cancel()
                            }
                        }
                        refreshChatState()
                    } else if (intent.hasExtra("EndWaitingTimer") || intent.hasExtra("show_connected_to_banner")) {
                        if (intent.hasExtra("EndWaitingTimer")) {
                            optionsViewHolder?.cancel()
                        }
                        refreshChatState()
                        // The connected banner is shown only when an attender name is supplied.
                        if (intent.hasExtra("show_connected_to_banner") && intent.getStringExtra("attender_name").isNotEmpty()) {
                            updateStatus(true, intent.getStringExtra("attender_name"))
                        }
                    } else {
                        refreshChatState()
                    }

                    // The translation notice is checked after the state refresh, whichever branch
                    // above ran.
                    if (intent.getBooleanExtra("istranslated", false)) {
                        val lang = intent.getStringExtra("lang")
                        // Consent config 2 asks the visitor to explicitly accept or decline translation
                        val isMandatory = LiveChatUtil.getGoogleTranslateConsentConfig() == 2
                        val messageStr = getString(R.string.sl_google_translate_notice)
                        val policyStr = getString(R.string.sl_google_translate_policy)
                        val url = LiveChatUtil.getGoogleTranslateConsentPolicyUrl()

                        // Without a policy URL, only the notice text is shown, with no link.
                        val coloredPolicy: SpannableString = if (!TextUtils.isEmpty(url)) {
                            // The policy starts after the notice and one space, so for a
                            // 6-character notice the span covers index 7 to the end.
                            val ssb = SpannableString("$messageStr $policyStr")
                            ssb.setSpan(
                                ColoredLinkSpan(url, this),
                                messageStr.length + 1,
                                ssb.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            ssb.setSpan(
                                ForegroundColorSpan(ViewUtils.getAccentColor(activity)),
                                messageStr.length + 1,
                                ssb.length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            ssb
                        } else {
                            SpannableString(messageStr)
                        }

                        val title = getString(R.string.sl_google_translate_title)
                        // In mandatory mode the positive button accepts. Otherwise it is a decline
                        // button, and onConsentAccepted sends nothing because caseConsent is
                        // false.
                        val consentTitle = if (isMandatory) {
                            getString(R.string.sl_google_translate_accept)
                        } else {
                            getString(R.string.sl_google_translate_decline)
                        }

                        // The dialog cannot be cancelled, so it closes only through a button or
                        // the end-chat path.
                        alertDialog = AlertDialogUtil.buildDialog(
                            activity = activity,
                            title = title,
                            message = coloredPolicy,
                            positiveBtnTxt = consentTitle,
                            onPositiveButtonClickListener = { dialog, which -> onConsentAccepted(isMandatory, this, lang, dialog, which) },
                            negativeBtnTxt = if (isMandatory) getString(R.string.sl_google_translate_ok) else null,
                            onDeclineListener = if (isMandatory) DialogInterface.OnClickListener { dialog, which -> onConsentDeclined(this, lang, dialog, which) } else null,
                            posBackground = ViewUtils.resolveColor(activity, R.color.sl_color_accent),
                            isCancelable = false
                        )
                    }
                } else if (intent.hasExtra("offlinecase")) {
                    chat = LiveChatUtil.getChat(eChatId)
                    refreshChatState()
                }
            }
        } else if (message.isNotEmpty() && message.equals("refreshchatlist", true)) {
            refreshChat()
            handleNewMessage()
        } else if (message.equals("appstatus", true)) {
            refreshViewState()
        } else if (message == "triggered_chat") {
            val botId = intent.getStringExtra("bot_id")
            val botName = intent.getStringExtra("bot_name")
            val isIntelligentTrigger = intent.getBooleanExtra("is_intelligent_trigger", false)
            // A failure acknowledgement for this conversation only cancels the pending job.
            if (intent.getBooleanExtra("update_as_failed", false) && intent.getStringExtra("acknowledgement_key") == convId) {
                pendingJob?.cancel()
                return
            }
            // The bot is recorded as waiting for this conversation and the load is deferred until
            // later.
            if (intent.getBooleanExtra("has_to_wait", false)) {
                WaitingChatStore.addWaitingChat(convId, WaitingChatDetails(botId, botName, isIntelligentTrigger))
                checkWaitingBotTimeout()
                return
            }
            // Unless the load is forced or acknowledged, the chat loads only for the bot recorded
            // as waiting or for an intelligent trigger. It also returns when no waiting entry
            // exists and botId is not null.
            if (!intent.getBooleanExtra("must_force_load_triggered_chat", false) && intent.getStringExtra("acknowledgement_key").isNullOrEmpty()) {
                val waitingChat = WaitingChatStore.getWaitingChat(convId)
                if (waitingChat?.attenderId != botId && !isIntelligentTrigger) {
                    return
                }
            }
            // The acknowledgement key is decoded before use. When it is absent, the open
            // conversation is used.
            val conversationId = intent.getStringExtra("acknowledgement_key")?.toDecodedString() ?: convId
            fetchMessagesAsync(conversationId)
        } else if (message.equals("validate_conversation_for_deletion", true)) {
            lifecycleScope.launch { ExpiryCheckCoroutine(intent, this@ChatFragment) }
        } else if (message.equals("show_keyboard_in_chat_window", true)) {
            resetChat()
        } else if (message != null && message.equals("wms_status_change", true)) {
            chatViewHolder.updateViews()
        } else {
            // When the chat status is 4, every remaining message type is ignored.
            if (chat != null && chat?.status == 4) {
                return
            }
            if (message.equals("closeui", true)) {
                try {
                    activity?.finish()
                } catch (ex: Throwable) {
                    LiveChatUtil.log(ex)
                }
            } else if (message.equals("setTitle", true)) {
                setDefaultTitle()
            } else if (message.equals("chattimerstart", true)) {
                val endTimerStart = parseLong(intent.getStringExtra("endtimerstart"))
                val endTimerTime = parseInt(intent.getStringExtra("endtimertime"))
                val chatID = intent.getStringExtra("chid")
                forwardRefreshMessage(endTimerStart, endTimerTime)
                // A "refreshchat" broadcast is sent for the same chid, so the refresh branch above
                // runs after the timer values are forwarded.
                val refreshIntent = Intent("receivelivechat")
                refreshIntent.putExtra("message", "refreshchat")
                refreshIntent.putExtra("chid", chatID)
                val ctx = ZohoLiveChat.getApplicationManager()?.application
                // Nothing is sent when the application is not available.
                ctx?.let {
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(refreshIntent)
                }
            } else if (message.equals("endchattimer", true)) {
                // A timer end applies when either the chat id or the acknowledgement key matches
                // the open chat.
                if ((chid != null && chid == intent.getStringExtra("chat_id")) || (convId != null && convId == intent.getStringExtra("acknowledgement_key"))) {
                    chatViewHolder.timerLayout.visibility = View.GONE
                    queueTimer?.cancel()
                    // The chat is reloaded from the same id that matched. A chid match takes
                    // precedence.
                    chat = if (!chid.isNullOrEmpty() && chid == intent.getStringExtra("chat_id")) {
                        withContext(Dispatchers.IO) {
                            ChatLoadCoroutine(this@ChatFragment)
                        }
                    } else {
                        val conversationId = intent.getStringExtra("acknowledgement_key")
                        LiveChatUtil.getChatFromConvID(conversationId)
                    }
                    // Missing timer values are forwarded as zero.
                    forwardRefreshMessage(orZeroLong(chat?.timerStartTime), orZeroInt(chat?.timerEndTime))
                    refreshChat()
                }
            } else if (message.equals("ontyping", true)) {
                val recChatID = intent.getStringExtra("chid")
                val isTyping = intent.getBooleanExtra("typing", false)
                // Typing is matched against rchatid, not chid. It is shown only while the status
                // is neither 4 nor 3.
                if (chat.isNotEmpty() && recChatID != null && recChatID.equals(chat?.rchatid, true) && isTyping && chat?.status != 4 && chat?.status != 3) {
                    toolbar?.setTextColorRes(R.string.typing_subtitle)
                } else {
                    toolbar?.subtitle = null
                }
            } else if (message.equals("wmsconnect", true)) {
                setInputEnabled(false)
                updateAttachButton()
                actionBar?.z(null)
                refreshChat()
                chatViewHolder.updateViews()
                // Transcript sync on reconnect runs only in realtime mode. It needs a visitor id
                // unless the status is 7, which marks the chat as triggered.
                if (ChatPrefs.isRealtimeEnabled()) {
                    if (chat?.visitorid.isNotEmpty() || chat?.status == 7) {
                        chatViewModel.syncMessagesTranscript(convID = chat!!.convID, visitorId = chat!!.visitorid, chatId = chat!!.chid, referId = chat!!.rchatid, isTriggeredChat = chat?.status == 7, isFullSync = false, direction = SyncMessagesTranscriptUseCase.Trigger.Reconnection)
                    }
                    val messages = chatViewModel.messagesStateFlow.value
                    if (messages != null) {
                        updateHandOffState(messages)
                    }
                }
            } else if (message.equals("networkstatus", true)) {
                handleNewMessage()
                chatViewHolder.updateViews()
                if (ChatPrefs.isRealtimeEnabled()) {
                    if (chat?.visitorid.isNotEmpty() || chat?.status == 7) {
                        // A full sync is requested only while the initial transcript call has not
                        // completed.
                        chatViewModel.syncMessagesTranscript(convID = chat?.convID, visitorId = chat?.visitorid, chatId = chat!!.chid, referId = chat?.rchatid, isTriggeredChat = chat?.status == 7, isFullSync = chatViewModel.isInitialTranscriptCallCompleted.not(), direction = SyncMessagesTranscriptUseCase.Trigger.Reconnection)
                    }
                    val messages = chatViewModel.messagesStateFlow.value
                    if (messages != null) {
                        updateHandOffState(messages)
                    }
                }
            }
        }
    }
}
