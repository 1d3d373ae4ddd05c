/*
 * Runs a chat window: it picks the stored chat or a new conversation to show, binds its views
 * through ChatViewHolder, and keeps the message list, title, attach button and timers current.
 * Data arrives three ways. The ChatViewModel's flows are collected on the view lifecycle and
 * handed to helper classes. Local "receivelivechat" broadcasts are routed by handleIntent on their
 * "message" extra. User actions come from the field, the attach button, long presses and cards.
 * The fields chat, chid and convId are shared by most paths, and setting chat also moves chid.
 * onViewCreated must run first, because it sets the lateinit chatViewHolder.
 */
package app.chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.MediaItem
import androidx.media3.effect.Presentation
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.Transformer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.ChatMessagesAdapter
import app.chat.ui.holders.ChatViewHolder
import app.clock.ChatClock
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import com.bumptech.glide.Glide
import com.zoho.livechat.android.modules.messages.domain.entities.ExtrasType
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.modules.messages.ui.viewmodels.refreshIfNoVisitor
import com.zoho.livechat.android.provider.ChatSyncManager
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import api.ChatActionListener
import app.api.ChatSendRequest
import app.services.ServiceLocator
import dialogs.AlertDialogUtil
import font.ChatPrefs
import messaging.MessageSender
import operations.MessageOperations
import store.WaitingChatStore
import sync.SyncMessagesTranscriptUseCase
import ui.insets.isNotEmpty
import ui.insets.orZeroInt
import ui.insets.orZeroLong
import ui.insets.parseInt
import ui.insets.parseLong
import ui.insets.toDecodedString
import util.ColorUtil
import util.FileHelper
import util.Logger
import util.PermissionUtil
import util.ViewUtils
import java.io.File
import java.util.UUID
import listeners.CardActionListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Implements both listener interfaces so the adapter built in onViewCreated can hand card answers,
 * action picks, card image clicks, file opens and resends back to the window.
 */
class ChatFragment : Fragment(), CardActionListener, listeners.ChatActionListener {

    /**
     * Replacing the chat also takes over its chid when it has one. A null chat, or a chat without
     * a chid, leaves chid unchanged, so chid may still hold the id from the fragment's arguments.
     */
    var chat: SalesIQChat? = null
        set(value) {
            field = value
            value?.chid?.let { chid = it }
        }
    /** The ids the window was opened with; [chid] follows the open chat once it has one, [convId] is also that of a conversation it starts. */
    var chid: String? = null
    var convId: String? = null
    /** The chat id a refresh gave the open chat. */
    var tempChatId: String? = null
    /**
     * Lazily created on first access and scoped to the fragment, so the same view model outlives a
     * recreated view.
     */
    val chatViewModel: ChatViewModel by lazy { ViewModelProvider(this)[ChatViewModel::class.java] }
    var adapter: ChatMessagesAdapter? = null
    lateinit var chatViewHolder: ChatViewHolder
    /**
     * Another name for the same holder, exposed to the package's helper classes.
     */
    internal val chatViewBinder get() = chatViewHolder
    /** The options offered while the visitor waits for an operator; they go once one joins or the chat ends. */
    var waitingOptionsJob: Job? = null
    /** Counts down the chat's end timer. */
    var endTimer: CountDownTimer? = null
    /** Counts down the visitor's wait for an operator. */
    var waitingTimer: CountDownTimer? = null
    /**
     * Keeps only the most recent dialog the window showed: translation notice, attach choices,
     * message actions, image preview or showDialog. Ending the chat dismisses it if it is still
     * showing.
     */
    var alertDialog: AlertDialog? = null
    /** The pending load of a triggered chat. */
    var pendingJob: Job? = null
    /**
     * Null until onViewCreated sets the holder, so a caller reached earlier gets no toolbar
     * instead of an UninitializedPropertyAccessException.
     */
    val toolbar: Toolbar? get() = if (::chatViewHolder.isInitialized) chatViewHolder.toolbar else null
    val actionBar: ActionBar? get() = (activity as? AppCompatActivity)?.supportActionBar
    /**
     * Mirrors the message field through the TextWatcher. As a StateFlow it skips a value equal to
     * the current one, so setting the same text twice emits once.
     */
    private val inputText = MutableStateFlow("")

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Each broadcast starts its own coroutine in the fragment's scope, so two broadcasts
            // may interleave wherever handleIntent suspends.
            lifecycleScope.launch { handleIntent(intent) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once at creation; both may be null, in which case openChat can start a new
        // conversation.
        chid = arguments?.getString("chid")
        convId = arguments?.getString("conversation_id")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.siq_chat_window, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must come first: the binding coroutine and every line below read the holder.
        chatViewHolder = ChatViewHolder(view)
        ChatViewBindCoroutine(this).runCoroutine()
        (activity as? AppCompatActivity)?.setSupportActionBar(chatViewHolder.toolbar)
        adapter = ChatMessagesAdapter().apply {
            cardActionListener = this@ChatFragment
            chatActionListener = this@ChatFragment
            chatFragment = this@ChatFragment
        }
        // Newest first, drawn from the bottom up.
        chatViewHolder.containerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        // The adapter gets this fragment as both listeners and as its fragment before being
        // attached, so rows bound on the first layout can already call back.
        chatViewHolder.containerView.adapter = adapter
        chatViewHolder.sendButton.setOnClickListener {
            // Whitespace-only input is never sent.
            val text = chatViewHolder.msgEditText.text.toString().trim()
            // isForm is true while the view model holds a form message waiting for its answer.
            if (text.isNotEmpty()) sendMessage(text, isForm = chatViewModel.currentFormMessage != null)
        }
        chatViewHolder.msgEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Every edit is pushed into inputText; the collector below reacts to it.
                inputText.value = s.toString()
            }
        })
        // Registered here and unregistered in onDestroyView, so broadcasts are handled only while
        // the view exists.
        LocalBroadcastManager.getInstance(view.context).registerReceiver(receiver, IntentFilter("receivelivechat"))

        // The view's lifecycle scope cancels every collector below when the view is destroyed, so
        // a recreated view does not add a second set.
        val scope = viewLifecycleOwner.lifecycleScope
        // Warm-up work runs on the Default dispatcher, off the main thread.
        scope.launch(Dispatchers.Default) { WarmUpCoroutine().runWith(this) }
        scope.launch { UiEventsCollector(this@ChatFragment).runOn(this) }
        // Each emitted message state gets a fresh MessageListCoroutine; sync data, transfer
        // progress and the edited message are handled the same way below.
        scope.launch { chatViewModel.messagesStateFlow.collect { MessageListCoroutine(this@ChatFragment).runSuspend(it, this) } }
        scope.launch { chatViewModel.messagesSyncData.collect { MessageSyncCoroutine(this@ChatFragment).runSuspend(it, this) } }
        scope.launch { chatViewModel.messageDataTransferProgress.collect { MessageProgressCollector(this@ChatFragment).runOn(it) } }
        scope.launch { chatViewModel.currentEditMessage.collect { DraftRestoreCollector(this@ChatFragment).runOn(it) } }
        scope.launch {
            inputText.collect {
                InputTextCollector(this@ChatFragment).runOn(it)
                // Only an emptied field re-evaluates the attach button here; the button shows only
                // while the field is empty.
                if (it.isEmpty()) updateAttachButton()
            }
        }
        // Launched after the collectors, so they are already collecting when openChat sets the
        // conversation in the view model.
        scope.launch { openChat() }
        // Runs after the adapter exists, because it assigns the adapter's long-press and image
        // callbacks.
        bindActions()
    }

    override fun onDestroyView() {
        // Unregistered with requireContext, which is still attached at this point.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        // Both timers are cancelled so no tick or finish touches the views being destroyed.
        endTimer?.cancel()
        waitingTimer?.cancel()
        super.onDestroyView()
    }

    /**
     * Shows the stored chat the window was opened for; without one, a new conversation to start. A form
     * waiting for an answer decides what becomes of the chat's question (FormMessageCheck).
     */
    private suspend fun openChat() {
        // ResolveChatCoroutine looks up the stored chat; only when it finds none is newChat tried.
        // If both give null, for example the window was opened with a chid that is not stored,
        // nothing is shown and the rest is skipped.
        val chat = withContext(Dispatchers.IO) { ResolveChatCoroutine(this@ChatFragment).invokeSuspend() ?: newChat() } ?: return
        onChatSelected(chat)
        // The chat's question becomes a Question message in Sending state with a random unique id
        // and the current clock time; FormMessageCheck decides whether it is sent, shown or
        // dropped.
        val question = Message(chat.convID, chat.chid, null, UUID.randomUUID().toString(), Message.Type.Question, Message.Status.Sending, chat.question, ChatClock.now())
        FormMessageCheck(this@ChatFragment, chat.isTriggeredChat, question, chat).invoke()
        // The unread count is worked out on the IO dispatcher in the fragment's scope, so it is
        // not tied to the view.
        lifecycleScope.launch(Dispatchers.IO) { UnreadCountCoroutine(Ref.ObjectRef(), this@ChatFragment).runSuspend(this) }
        // Trigger actions run only when the arguments flag the window as opened from starting a
        // chat.
        if (arguments?.getBoolean("is_from_start_chat") == true) TriggerActionCoroutine(requireArguments(), this).runSuspend(lifecycleScope)
    }

    private fun newChat(): SalesIQChat? {
        // A known chat id means the chat exists elsewhere, so no new one is made for it.
        if (chid != null) return null
        // An id from the arguments is reused; otherwise a random UUID is kept in convId, so later
        // broadcasts carrying that conversation id match this window.
        val conversationId = convId ?: UUID.randomUUID().toString().also { convId = it }
        // The new conversation is synced at once, so the lookups by conversation id used later can
        // find it.
        return SalesIQChat(conversationId, null, null, ChatClock.now(), 1, SalesIQChat.Type.Chat).also { ChatSyncManager.syncConversation(it) }
    }

    private fun onConsentAccepted(isMandatory: Boolean, fragment: ChatFragment, language: String?, dialog: DialogInterface, which: Int) {
        // Acceptance goes out with the chat's visitor id, the translation language and true.
        if (isMandatory) {
            val chat = fragment.chat
            ChatSendRequest(chat?.visitorid, language, true).send()
        }
    }

    private fun onConsentDeclined(fragment: ChatFragment, language: String?, dialog: DialogInterface, which: Int) {
        val chat = fragment.chat
        // Declining sends the same request with false.
        ChatSendRequest(chat?.visitorid, language, false).send()
    }

    /**
     * Routes on the "message" extra. "refreshchat" reloads and redraws the chat the broadcast
     * names, and the next six names each have their own branch. Any other message is ignored while
     * the open chat has status 4, and otherwise goes to the last group. Matching ignores case,
     * except "triggered_chat". A null message matches nothing and falls through to the last group
     * without effect.
     */
    private suspend fun handleIntent(intent: Intent) {
        val message = intent.getStringExtra("message")

        if (message != null && message.equals("refreshchat", true)) {
            val broadcastChatId = intent.getStringExtra("chid")
            val conversationId = intent.getStringExtra("conversation_id")

            // Kept so that, after all the reloads below, the whole list is redrawn only if the
            // status changed.
            val oldStatus = chat?.status

            // Without a chat id or a conversation id nothing in this branch runs, including the
            // offline case.
            if (broadcastChatId.isNotEmpty() || conversationId.isNotEmpty()) {
                // Reload from storage only for the open chat, or for a temporary/triggered chat when no chat id is known yet
                var shouldLoadFromDB = true
                val existingChatId = chid

                if (existingChatId.isNotEmpty() && existingChatId == broadcastChatId) {
                    shouldLoadFromDB = true
                } else {
                    // Example: the window holds chid "A" and the broadcast names "B", so no
                    // reload. With no chid yet, only a chat whose chid is "temp_chid" (in any
                    // case) or a triggered chat is reloaded.
                    if (existingChatId != null) {
                        shouldLoadFromDB = false
                    } else {
                        val existingChatTempId = chat?.chid
                        val isTempChat = existingChatTempId != null && existingChatTempId.equals("temp_chid", true)

                        if (!isTempChat && chat?.isTriggeredChat != true) {
                            shouldLoadFromDB = false
                        }

                        // While a form context has started, even a temp or triggered chat is left
                        // as it is.
                        if (shouldLoadFromDB && LiveChatUtil.isFormContextStarted()) {
                            shouldLoadFromDB = false
                        }
                    }
                }

                // A "sentmail" broadcast never reloads by chat id here; its toast and refresh come
                // further down.
                if (shouldLoadFromDB && !intent.hasExtra("sentmail")) {
                    val loadedChat = withContext(Dispatchers.IO) {
                        // A broadcast without a chat id loads nothing, and the current chat is
                        // kept.
                        broadcastChatId?.let { ChatByChidCoroutine(it).runSuspend(this) }
                    }
                    if (loadedChat != null) {
                        chat = loadedChat
                    }
                    // The current chat id follows the broadcast even when nothing was loaded.
                    LiveChatUtil.setCurrentChatID(broadcastChatId)
                    // tempChatId records the chid the open chat now has after the reload.
                    if (chat.isNotEmpty() && chat?.chid.isNotEmpty()) {
                        tempChatId = chat?.chid
                    }
                } else {
                    // When no reload happens, the options menu is still rebuilt.
                    activity?.invalidateOptionsMenu()
                }

                var conversationFetched = false
                // Example: the window's convId is "c1" and the broadcast names "c1", so the chat
                // is loaded. If the ids differ, it loads only when the open chat's convID equals
                // the broadcast's, ignoring case.
                if (!conversationId.isNullOrEmpty()) {
                    var shouldLoadConv = true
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
                            ChatByConvIdCoroutine(conversationId).runSuspend(this)
                        }
                        if (loadedChat != null) {
                            chat = loadedChat
                        }
                        if (chat.isNotEmpty() && chat?.chid.isNotEmpty()) {
                            tempChatId = chat?.chid
                        }
                    }
                }

                // Without a fetch by conversation the menu is rebuilt; it can be rebuilt twice in
                // one broadcast.
                if (!conversationFetched) {
                    activity?.invalidateOptionsMenu()
                }

                // A third reload, by id, happens only when the broadcast's chat id equals the open
                // chat's, ignoring case; the title follows it.
                if (chat.isNotEmpty() && broadcastChatId.equals(chat?.chid, true)) {
                    val loadedChat = withContext(Dispatchers.IO) {
                        broadcastChatId?.let { ChatByIdCoroutine(it).runSuspend(this) }
                    }
                    if (loadedChat != null) {
                        chat = loadedChat
                    }
                    setDefaultTitle()
                }

                if (chat.isNotEmpty()) {
                    // The view model and adapter always get the chat as it now stands, before any
                    // extra-specific handling below.
                    chatViewModel.setAndRefreshCurrentConversationData(chat!!.convID, chat!!.chid)
                    adapter?.updateChat(chat)
                    if (oldStatus != chat?.status) {
                        adapter?.notifyDataSetChanged()
                    }
                }

                // Extras are checked in a fixed order and only the first present one is handled:
                // endchat, then sentmail, then StartWaitingTimer, then EndWaitingTimer or the
                // connected banner, and otherwise a plain state refresh.
                if (chat.isNotEmpty() && broadcastChatId.equals(chat?.chid, true)) {
                    if (intent.hasExtra("endchat")) {
                        // Ending the chat clears every live element: message action state, the end
                        // timer row, recording, waiting options, both timers, the keyboard and any
                        // open dialog. The list is then redrawn in its closed state.
                        chatViewModel.resetMessageActionState()
                        chatViewHolder.timerLayout.visibility = View.GONE
                        notifyChatClosed()
                        restartAfterChatEnd()
                        cleanUpRecording()
                        waitingOptionsJob?.cancel()
                        endTimer?.cancel()
                        waitingTimer?.cancel()
                        LiveChatUtil.hideKeyboard(chatViewHolder.rootView)
                        refreshChatState()
                        adapter?.notifyDataSetChanged()
                        if (alertDialog?.isShowing == true) {
                            alertDialog?.dismiss()
                        }
                    } else if (intent.hasExtra("sentmail")) {
                        // The toast follows the extra's boolean; a missing value counts as a
                        // failed mail.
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
                                waitingTimer?.cancel()
                            }
                        }
                        refreshChatState()
                    } else if (intent.hasExtra("EndWaitingTimer") || intent.hasExtra("show_connected_to_banner")) {
                        // Only EndWaitingTimer stops the waiting options; the banner extra alone
                        // refreshes and may show the attender.
                        if (intent.hasExtra("EndWaitingTimer")) {
                            waitingOptionsJob?.cancel()
                        }
                        refreshChatState()
                        // The subtitle shows "connected to" only when the broadcast carries a
                        // non-empty attender name.
                        if (intent.hasExtra("show_connected_to_banner") && intent.getStringExtra("attender_name").isNotEmpty()) {
                            updateStatus(true, intent.getStringExtra("attender_name"))
                        }
                    } else {
                        refreshChatState()
                    }

                    // The translation notice is checked after any of the branches above, whenever
                    // "istranslated" is true.
                    if (intent.getBooleanExtra("istranslated", false)) {
                        val lang = intent.getStringExtra("lang")
                        // Consent config 2 asks the visitor to explicitly accept or decline translation
                        val isMandatory = LiveChatUtil.getGoogleTranslateConsentConfig() == 2
                        val messageStr = getString(R.string.sl_google_translate_notice)
                        val policyStr = getString(R.string.sl_google_translate_policy)
                        val url = LiveChatUtil.getGoogleTranslateConsentPolicyUrl()

                        // Without a policy URL the notice is shown alone, with no link.
                        val coloredPolicy: SpannableString = if (!TextUtils.isEmpty(url)) {
                            val ssb = SpannableString("$messageStr $policyStr")
                            // Both spans start after the notice and its separating space. Example:
                            // a 10-character notice leaves the link spanning from index 11 to the
                            // end, covering only the policy text.
                            ssb.setSpan(
                                ColoredLinkSpan(url, this),
                                messageStr.length + 1,
                                ssb.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            ssb.setSpan(
                                ForegroundColorSpan(ColorUtil.getAttrColor(activity)),
                                messageStr.length + 1,
                                ssb.length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            ssb
                        } else {
                            SpannableString(messageStr)
                        }

                        val title = getString(R.string.sl_google_translate_title)
                        // In mandatory mode the positive button accepts and the negative one
                        // declines. Otherwise it only closes the notice, and onConsentAccepted
                        // sends nothing because isMandatory is false.
                        val consentTitle = if (isMandatory) {
                            getString(R.string.sl_google_translate_accept)
                        } else {
                            getString(R.string.sl_google_translate_ok)
                        }

                        // Not cancelable, so the visitor must press a button to close it.
                        alertDialog = AlertDialogUtil.buildDialog(
                            activity = activity,
                            title = title,
                            message = coloredPolicy,
                            positiveBtnTxt = consentTitle,
                            onPositiveButtonClickListener = { dialog, which -> onConsentAccepted(isMandatory, this, lang, dialog, which) },
                            negativeBtnTxt = if (isMandatory) getString(R.string.sl_google_translate_decline) else null,
                            onDeclineListener = if (isMandatory) DialogInterface.OnClickListener { dialog, which -> onConsentDeclined(this, lang, dialog, which) } else null,
                            posBackground = ViewUtils.resolveColor(activity, R.color.sl_color_accent),
                            isCancelable = false
                        )
                    }
                } else if (intent.hasExtra("offlinecase")) {
                    // The offline case reads the chat straight from LiveChatUtil, on the calling
                    // thread, then refreshes the view.
                    chat = LiveChatUtil.getChat(broadcastChatId)
                    refreshChatState()
                }
            }
        } else if (message.isNotEmpty() && message.equals("refreshchatlist", true)) {
            // After the refresh, the list follows the newest message only if it was already in
            // view.
            refreshChat()
            handleNewMessage()
        } else if (message.equals("appstatus", true)) {
            // The app-status message refreshes only the title and attach button and the holder's
            // views, not the chat itself.
            refreshViewState()
        } else if (message == "triggered_chat") {
            val botId = intent.getStringExtra("bot_id")
            val botName = intent.getStringExtra("bot_name")
            val isIntelligentTrigger = intent.getBooleanExtra("is_intelligent_trigger", false)
            // A failure acknowledgement for this conversation cancels the pending load and stops
            // here.
            if (intent.getBooleanExtra("update_as_failed", false) && intent.getStringExtra("acknowledgement_key") == convId) {
                pendingJob?.cancel()
                return
            }
            // A bot that must be waited for is stored with its details, and the 30-second timeout
            // starts.
            if (intent.getBooleanExtra("has_to_wait", false)) {
                WaitingChatStore.addWaitingChat(convId, WaitingChatDetails(botId, botName, isIntelligentTrigger))
                checkWaitingBotTimeout()
                return
            }
            // Unless it is forced or acknowledged, a trigger loads only when the stored waiting
            // chat's attender is this bot, or the trigger is intelligent. Example: no waiting
            // entry and bot_id "b" means nothing is loaded.
            if (!intent.getBooleanExtra("must_force_load_triggered_chat", false) && intent.getStringExtra("acknowledgement_key").isNullOrEmpty()) {
                val waitingChat = WaitingChatStore.getWaitingChat(convId)
                if (waitingChat?.attenderId != botId && !isIntelligentTrigger) {
                    return
                }
            }
            // The acknowledgement key, decoded, names the conversation; without one the window's
            // own convId is used.
            val conversationId = intent.getStringExtra("acknowledgement_key")?.toDecodedString() ?: convId
            fetchMessagesAsync(conversationId)
        } else if (message.equals("validate_conversation_for_deletion", true)) {
            // Expiry validation runs in its own coroutine, so handleIntent returns at once.
            lifecycleScope.launch { ExpiryCheckCoroutine(intent, this@ChatFragment).runSuspend(this) }
        } else if (message.equals("show_keyboard_in_chat_window", true)) {
            // Clears the field and opens the keyboard.
            resetChat()
        } else if (message != null && message.equals("wms_status_change", true)) {
            chatViewHolder.updateViews()
        } else {
            // A chat with status 4 ignores all of the messages below.
            if (chat != null && chat?.status == 4) {
                return
            }
            if (message.equals("closeui", true)) {
                try {
                    // Finishing is wrapped so that any failure is only logged.
                    activity?.finish()
                } catch (ex: Throwable) {
                    LiveChatUtil.log(ex)
                }
            } else if (message.equals("setTitle", true)) {
                setDefaultTitle()
            } else if (message.equals("chattimerstart", true)) {
                // Both extras arrive as strings and are parsed before the timer is set up.
                val endTimerStart = parseLong(intent.getStringExtra("endtimerstart"))
                val endTimerTime = parseInt(intent.getStringExtra("endtimertime"))
                val chatID = intent.getStringExtra("chid")
                forwardRefreshMessage(endTimerStart, endTimerTime)
                // The window shows the timer itself, then rebroadcasts "refreshchat" for that chat
                // id through the application context; every receiver gets it, this one included.
                // Without an application nothing is sent.
                val refreshIntent = Intent("receivelivechat")
                refreshIntent.putExtra("message", "refreshchat")
                refreshIntent.putExtra("chid", chatID)
                val ctx = ZohoLiveChat.getApplicationManager()?.application
                ctx?.let {
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(refreshIntent)
                }
            } else if (message.equals("endchattimer", true)) {
                // The broadcast applies when its "chat_id" matches chid or its
                // "acknowledgement_key" matches convId.
                if ((chid != null && chid == intent.getStringExtra("chat_id")) || (convId != null && convId == intent.getStringExtra("acknowledgement_key"))) {
                    chatViewHolder.timerLayout.visibility = View.GONE
                    endTimer?.cancel()
                    // A chid match reloads by chat id on the IO dispatcher; otherwise the chat is
                    // looked up by conversation id. The chat setter then moves chid if the result
                    // has one.
                    chat = if (!chid.isNullOrEmpty() && chid == intent.getStringExtra("chat_id")) {
                        withContext(Dispatchers.IO) {
                            ChatLoadCoroutine(this@ChatFragment).runSuspend(this)
                        }
                    } else {
                        val conversationId = intent.getStringExtra("acknowledgement_key")
                        LiveChatUtil.getChatFromConvID(conversationId)
                    }
                    // The reloaded chat's own timer values are used; missing values become 0,
                    // which hides the timer.
                    forwardRefreshMessage(orZeroLong(chat?.timerStartTime), orZeroInt(chat?.timerEndTime))
                    refreshChat()
                }
            } else if (message.equals("ontyping", true)) {
                val recChatID = intent.getStringExtra("chid")
                val isTyping = intent.getBooleanExtra("typing", false)
                // The typing subtitle shows only for the open chat's rchatid (ignoring case),
                // while typing is true and the status is neither 3 nor 4. Every other typing
                // broadcast clears it.
                if (chat.isNotEmpty() && recChatID != null && recChatID.equals(chat?.rchatid, true) && isTyping && chat?.status != 4 && chat?.status != 3) {
                    toolbar?.setSubtitle(R.string.typing_subtitle)
                } else {
                    toolbar?.subtitle = null
                }
            } else if (message.equals("wmsconnect", true)) {
                // On reconnect the field is unlocked and the attach button, subtitle, chat and
                // views are refreshed before any transcript sync.
                setInputLocked(false)
                updateAttachButton()
                actionBar?.subtitle = null
                refreshChat()
                chatViewHolder.updateViews()
                if (ChatPrefs.isRealtimeEnabled()) {
                    // The transcript is synced only with a visitor id or status 7, which is also
                    // passed as the triggered flag. This is an incremental sync.
                    if (chat?.visitorid.isNotEmpty() || chat?.status == 7) {
                        chatViewModel.syncMessagesTranscript(convID = chat!!.convID, visitorId = chat!!.visitorid, chatId = chat!!.chid, referId = chat!!.rchatid, isTriggeredChat = chat?.status == 7, isFullSync = false, direction = SyncMessagesTranscriptUseCase.Trigger.Reconnection)
                    }
                    // The list is shown again from the view model's current value, if it has one.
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
                        // Same as on reconnect, except that a full sync is asked for until the
                        // first transcript call has completed.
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

    /**
     * The one place a chosen chat is applied: opening, fetching by conversation and a successful
     * reopen all end here, and the loading view is hidden.
     */
    fun onChatSelected(chat: SalesIQChat) {
        this.chat = chat
        LiveChatUtil.setCurrentChatID(chat.chid)
        chatViewModel.setAndRefreshCurrentConversationData(chat.convID, chat.chid)
        adapter?.updateChat(chat)
        refreshChatState()
        setLoading(false)
    }

    /**
     * Sends [text] in the open chat; [SendMessageCoroutine] finishes the send with the chat as stored after it.
     * While a message is being edited, [text] becomes its text instead.
     */
    fun sendMessage(text: String, isForm: Boolean = false, meta: Message.Meta = Message.Meta()) {
        // Without an open chat nothing is sent.
        val sent = chat ?: return
        // Editing comes first, so while a message is being edited the text replaces it even in a
        // closed chat.
        chatViewModel.currentEditMessage.value?.let { return chatViewModel.editMessage(it, text) }
        // Statuses 3 and 4 do not take messages; the text reopens the chat instead.
        if (sent.status == 3 || sent.status == 4) return reopenChat(sent, text)
        lifecycleScope.launch {
            val result = chatViewModel.sendMessage(sent, text, meta)
            // The chat is read again by conversation id because sending may change the stored
            // chat; if it is not found, the current one is kept.
            chat = withContext(Dispatchers.IO) { LiveChatUtil.getChatFromConvID(sent.convID) } ?: chat
            adapter?.updateChat(chat)
            SendMessageCoroutine(null, result.isSuccess, this@ChatFragment, isForm, Ref.ObjectRef(), result.error?.message, meta).runCoroutine(this)
        }
    }

    fun sendFormQuestion(message: Message) {
        // A question without content is not sent.
        if (message.content.isNullOrEmpty()) return
        chat?.let { chatViewModel.sendFormQuestion(it, message) }
    }

    fun getDepartmentChangeMessage(chat: SalesIQChat?, department: String?): Message? {
        // An explicit department wins over the chat's own; with neither, there is no message.
        val name = department ?: chat?.departmentName ?: return null
        val text = getString(R.string.siq_department_message, name)
        // The notice is an InfoMessage already in Sent state, stamped with the current clock time.
        return Message(chat?.convID, chat?.chid, null, UUID.randomUUID().toString(), Message.Type.InfoMessage, Message.Status.Sent, text, ChatClock.now())
    }

    /** Whether the newest message is in view. */
    fun isAtBottom(): Boolean =
        (chatViewHolder.containerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() <= 0

    fun setInputText(text: String) {
        chatViewHolder.msgEditText.setText(text)
        // Puts the cursor after the text.
        chatViewHolder.msgEditText.setSelection(text.length)
    }

    fun setDefaultTitle() {
        // Without a department name, the generic chat title is used.
        actionBar?.title = chat?.departmentName ?: getString(R.string.siq_chat_title)
    }

    /** Tells the app that the chat ended. */
    fun notifyChatClosed() = LiveChatUtil.triggerChatListener("CHAT_CLOSED", chat)

    /** An ended chat keeps no unsent text. */
    fun restartAfterChatEnd() {
        chatViewHolder.msgEditText.text = null
    }

    /** The window records no voice note, so nothing is left to stop. */
    fun cleanUpRecording() = Unit

    /** Shows the chat's state: a missed or closed chat takes files again once it is reopened. */
    fun refreshChatState() {
        setDefaultTitle()
        updateAttachButton()
    }

    /** Reads the open chat again and shows it. */
    suspend fun refreshChat() {
        // If LoadChatCoroutine finds nothing, the current chat stays; the state is refreshed
        // either way.
        withContext(Dispatchers.IO) { LoadChatCoroutine(this@ChatFragment).runWith(this) }?.let {
            chat = it
            adapter?.updateChat(it)
        }
        refreshChatState()
    }

    /** Shows the time left of the visitor's wait, which began at [startTime], for at most [waitingTime] seconds. */
    fun startCountdown(startTime: Long, waitingTime: Int) {
        // Only one waiting timer runs at a time.
        waitingTimer?.cancel()
        val queueLayout = chatViewHolder.queueLayout
        // Example: start 1,000 ms and 60 s give an end of 61,000 ms; each tick writes the time
        // left into the queue text.
        waitingTimer = countdown(startTime + waitingTime * 1000L, { chatViewHolder.queueText.text = getString(R.string.siq_waiting_time, it) }) {
            // When the wait runs out, the queue row hides itself.
            queueLayout.visibility = View.GONE
        }
        queueLayout.visibility = View.VISIBLE
    }

    /** Shows the chat's end timer, started at [timerStart] for [timerEnd] seconds; none when [timerEnd] is 0. */
    fun forwardRefreshMessage(timerStart: Long, timerEnd: Int) {
        // Any earlier end timer is stopped before a new one starts, or the row is hidden.
        endTimer?.cancel()
        if (timerEnd <= 0) {
            chatViewHolder.timerLayout.visibility = View.GONE
            return
        }
        // The chat is captured now, so TimerEndCollector gets the chat that set the timer even if
        // chat is replaced before it ends.
        val endedChat = chat
        endTimer = countdown(timerStart + timerEnd * 1000L, { chatViewHolder.timerText.text = getString(R.string.siq_chat_end_time, it) }) {
            lifecycleScope.launch { TimerEndCollector(this@ChatFragment, endedChat).runOn(this) }
        }
        chatViewHolder.timerLayout.visibility = View.VISIBLE
    }

    /** Counts down to [endTime], giving [tick] the time left as m:ss. */
    private fun countdown(endTime: Long, tick: (String) -> Unit, finish: () -> Unit): CountDownTimer =
        object : CountDownTimer((endTime - ChatClock.now()).coerceAtLeast(0), 1000) {
            // Whole seconds are formatted: 95,000 ms gives 95 s, shown as "01:35".
            override fun onTick(millisUntilFinished: Long) = tick(DateUtils.formatElapsedTime(millisUntilFinished / 1000))

            override fun onFinish() = finish()
        }.start()

    fun updateStatus(connected: Boolean, attenderName: String?) {
        // Disconnected means no subtitle.
        toolbar?.subtitle = if (connected) getString(R.string.siq_connected_to, attenderName) else null
    }

    /** The list follows new messages while the newest is in view. */
    fun handleNewMessage() {
        // Because the layout is reversed, row 0 is the newest.
        if (isAtBottom()) chatViewHolder.containerView.scrollToPosition(0)
    }

    fun refreshViewState() {
        refreshChatState()
        chatViewHolder.updateViews()
    }

    /** A triggered chat whose bot does not answer in time is loaded as it is. */
    fun checkWaitingBotTimeout() {
        // The conversation id is captured now, so a later change to convId does not redirect this
        // load.
        val conversationId = convId
        // A newer wait replaces the older one, so at most one timeout is pending.
        pendingJob?.cancel()
        pendingJob = lifecycleScope.launch {
            delay(WAITING_BOT_TIMEOUT_MS)
            // After 30 seconds the conversation loads whether or not the bot answered; that load
            // then becomes the pending job.
            fetchMessagesAsync(conversationId)
        }
    }

    /** Loads conversation [conversationId] and shows it. */
    fun fetchMessagesAsync(conversationId: String?) {
        // A null id starts nothing and leaves the pending job unchanged.
        conversationId ?: return
        pendingJob = lifecycleScope.launch {
            withContext(Dispatchers.IO) { ChatByConvIdCoroutine(conversationId).runSuspend(this) }?.let {
                // convId moves to the loaded conversation only when a chat was found.
                convId = conversationId
                onChatSelected(it)
            }
        }
    }

    /** Opens the keyboard on an empty message field. */
    fun resetChat() {
        val field = chatViewHolder.msgEditText
        field.text = null
        field.requestFocus()
        // Requests the keyboard for the field after it has taken focus.
        field.context.getSystemService(InputMethodManager::class.java)?.showSoftInput(field, 0)
    }

    /** [locked]: an input card of the list takes the visitor's answer, so the message field is locked. */
    fun setInputLocked(locked: Boolean) {
        chatViewHolder.msgEditText.isEnabled = !locked
    }

    /** The attach button shows while the message field is empty, in a chat that is open or being reopened. */
    fun updateAttachButton() {
        // Example: status 4 while reopening, an empty field and file sharing on, so the button
        // shows. Status 4 without reopening hides it.
        val isClosed = (chat?.status == 3 || chat?.status == 4) && !isReopening
        chatViewHolder.inputContainer.visibility = if (chatViewHolder.msgEditText.text.isNullOrEmpty() && FileSharingEnabledGetter() && !isClosed) View.VISIBLE else View.GONE
    }

    /** The list shows [messages] as the sync left them. */
    fun updateHandOffState(messages: List<MessageItem>) = submitMessages(messages)

    fun submitMessages(items: List<MessageItem>) {
        adapter?.submitMessages(items)
    }

    suspend fun refreshMessages() {
        // Missing ids are passed as empty strings.
        chatViewModel.refreshIfNoVisitor(chat?.convID.orEmpty(), chat?.chid.orEmpty())
    }

    /** How far the attach button has faded, 0 for not at all. */
    fun updateScrollProgress(progress: Float) {
        // Example: a progress of 0.25 gives an alpha of 0.75.
        chatViewHolder.inputContainer.alpha = 1f - progress
    }

    fun showDialog(
        title: String? = null,
        message: String,
        positiveClickListener: (DialogInterface, Int) -> Unit,
        onCancel: (DialogInterface) -> Unit,
        positiveTxt: String = getString(android.R.string.ok),
    ) {
        // The dialog is kept in alertDialog, replacing any earlier one.
        alertDialog = AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
            .setPositiveButton(positiveTxt, positiveClickListener)
            .setOnCancelListener(onCancel)
            .show()
    }

    /** Ends replying to or editing a message. */
    fun setEditing() {
        chatViewModel.resetMessageActionState()
        // Hides the preview row above the field.
        chatViewHolder.previewLayout.visibility = View.GONE
    }

    suspend fun handleInvalidConversation(chid: String?, errorCode: Int) {
        // Only an error about the open chat shows the dialog.
        if (chid == chat?.chid) InvalidConversationDialogCoroutine(errorCode, this)()
    }

    fun setLoading(loading: Boolean) {
        chatViewHolder.loadingView.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun forwardSetLoading(loading: Boolean) = setLoading(loading)

    fun restoreDraft(editText: EditText, draft: String?) {
        if (draft.isNullOrEmpty()) return
        editText.setText(draft)
        editText.setSelection(draft.length)
    }

    fun handleDismissed() {
        activity?.finish()
    }

    /** Whether a message is being sent. */
    fun updateState(isSending: Boolean) = setLoading(isSending)

    fun handleLastOperatorMessage(message: Message?) {
        chat?.lastMessage = message
    }

    /** A visitor restricted to one chat at a time cannot write in this one. */
    fun setComposeEnabled(enabled: Boolean) {
        chatViewHolder.msgEditText.isEnabled = enabled
        chatViewHolder.inputContainer.alpha = if (enabled) 1f else 0.5f
    }

    fun handleAddMessageComplete(event: ChatViewModel.UiEvent.AddMessageComplete) {
        // The state is reset when the list was at the bottom or a way back is still stacked.
        if (event.isAtBottom || messageScrollStack.isNotEmpty()) ResetStateAction(0, this)()
    }

    /** The stored message being edited. */
    fun getEditMessage(): Message? = FindMessageCoroutine(chatViewModel.currentEditMessage.value?.uniqueID).runWith(lifecycleScope)

    fun transferMessage(message: Message?) {
        // The message goes through sendMessage, so the edit and reopen rules apply; without
        // content nothing is sent.
        message?.content?.let { sendMessage(it) }
    }

    fun forwardEditMessage(source: Message) {
        // Only when the source is the message being edited does editing end and the field clear.
        if (source.uniqueID == chatViewModel.currentEditMessage.value?.uniqueID) {
            setEditing()
            chatViewHolder.msgEditText.text = null
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun forwardSend(chatId: String?, errorCode: Int?, errorMessage: String?, source: Message) {
        // Shows the error message, if any, as a toast.
        errorMessage?.let { MobilistenUtil.showToast(it) }
    }

    @Suppress("UNUSED_PARAMETER")
    fun handleViewModelEvent(source: Message) = setLoading(false)

    /** An input card's answer goes out as the visitor's message, [value] in its meta. */
    override fun submitCardInput(displayText: String, widgetType: Message.Type, value: String, extra: Any?): Boolean {
        // Returns false only without a chat; true means the send started, not that it succeeded.
        chat ?: return false
        sendMessage(displayText, meta = Message.Meta(inputCard = Message.Meta.InputCard(value = value)))
        return true
    }

    override fun onActionSelected(meta: Message.Meta?, value: String?, source: String?, index: Int) {
        // The source text is shown and the value goes into the meta; meta and index are not used.
        submitCardInput(source.orEmpty(), Message.Type.WidgetActions, value.orEmpty(), null)
    }

    override fun onCardImageClick(message: Message) = previewImage(message.meta?.displayCard?.image)

    override fun openFile(file: File) {
        val uri = FileProvider.getUriForFile(requireContext(), FILE_PROVIDER, file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "*/*"
        // Read permission is granted to whichever app the visitor picks in the chooser.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null))
    }

    // The chat window's actions: attachments, message actions, scrolling to a message, logs, image preview
    internal val fileChooser = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The picker's result is resolved and sent in the fragment's scope.
        lifecycleScope.launch { ResolveIntentDataCoroutine(it, this@ChatFragment).runWith(this) }
    }
    private val camera = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The camera result is passed to PollCoroutine.
        lifecycleScope.launch { PollCoroutine(it, this@ChatFragment).runCoroutine() }
    }
    /**
     * Only a granted permission opens the camera; a refusal does nothing.
     */
    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { if (it) openCamera() }
    /** Where the camera puts the photo it takes. */
    private var cameraUri: Uri? = null
    /**
     * Created by ViewStateFactory on first use.
     */
    internal val messageScrollStack by lazy(ViewStateFactory)

    private fun bindActions() {
        setHasOptionsMenu(true)
        chatViewHolder.attachButton.setOnClickListener {
            // Item 0 picks a file and item 1 the camera.
            val choices = arrayOf(getString(R.string.siq_attach_file), getString(R.string.siq_attach_camera))
            alertDialog = AlertDialog.Builder(requireContext()).setItems(choices) { _, which ->
                PermissionUtil.launcher = cameraPermission
                // The chosen item becomes request code 301 or 302 for AttachmentPickerCoroutine.
                lifecycleScope.launch { AttachmentPickerCoroutine(301 + which, this@ChatFragment).runSuspend(this) }
            }.show()
        }
        adapter?.onLongClick = ::showMessageActions
        // A local copy of the file is preferred over the attachment's path.
        adapter?.onImageClick = { previewImage(it.extras?.localFilePath ?: it.attachment?.filePath) }
        // The message replied to is shown in the list; the list comes back once the reply is sent.
        chatViewHolder.previewLayout.setOnClickListener {
            // A replied message no longer in the list gives NO_POSITION, and the click does
            // nothing.
            val index = adapter?.indexOfMessage(chatViewModel.replyMessageUId.value) ?: RecyclerView.NO_POSITION
            if (index < 0) return@setOnClickListener
            // The row now in view is pushed first, so the list can return to it.
            messageScrollStack.push((chatViewHolder.containerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
            scrollTo(index)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu holds one item, for sending logs.
        menu.add(Menu.NONE, R.id.siq_send_logs, Menu.NONE, R.string.siq_send_logs)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other item is left to the default handling.
        if (item.itemId != R.id.siq_send_logs) return super.onOptionsItemSelected(item)
        ShowLogDialogCoroutine(this, Logger.getLogs()).runWith(lifecycleScope)
        return true
    }

    /** A long press on a row offers what may be done with its message; the visitor's own sent texts may be edited. */
    private fun showMessageActions(message: Message) {
        // The visitor's own sent text is a Text message in Sent state with no sender; only these
        // may be edited.
        val ownSentText = message.messageType == Message.Type.Text && message.status == Message.Status.Sent && message.sender.isNullOrEmpty()
        // Order: Copy, Reply, Edit, Retry, Delete, with Edit and Retry kept only when they apply.
        // Example: a failed text gives Copy, Reply, Retry, Delete.
        val actions = listOfNotNull(MessageAction.Copy, MessageAction.Reply, MessageAction.Edit.takeIf { ownSentText }, MessageAction.Retry.takeIf { message.status == Message.Status.Failure }, MessageAction.Delete)
        alertDialog = AlertDialog.Builder(requireContext()).setItems(actions.map { it.name }.toTypedArray()) { _, which ->
            if (actions[which] == MessageAction.Reply) ReplyHandler(this)(message)
            else MessageActionHandler(this)(MessageOperations.MessageOperationData(actions[which], message))
        }.show()
    }

    /** Shows the message being replied to or edited above the field. */
    fun forwardMediaSelected(data: MessageOperations.MessageOperationData) {
        val message = data.message ?: return
        // Editing keeps the original content beside the message, so the edit can be compared or
        // undone.
        if (data.action == MessageAction.Edit) {
            chatViewModel.originalMessageContent.value = message.content
            chatViewModel.currentEditMessage.value = message
        } else {
            // Any other action is treated as a reply and stores only the unique id.
            chatViewModel.replyMessageUId.value = message.uniqueID
        }
        bindAttachmentPreview(message, chatViewHolder)
    }

    /** Sends a message that failed again, in its place. */
    override fun resendMessage(message: Message) {
        // The failed copy is deleted first, so the new send takes its place.
        chatViewModel.deleteMessage(message.chatId, message.id, true)
        val file = message.extras?.localFilePath?.let(::File)
        // Without a local file, only the text is sent again, through sendMessage.
        if (file == null) return message.content?.let { sendMessage(it) } ?: Unit
        lifecycleScope.launch(Dispatchers.IO) {
            // A file is sent again on the IO dispatcher, marked as a voice note when its extras
            // say so.
            SendAttachmentCoroutine(file, null, null, file.name, file.length(), message.attachment?.MIME, this@ChatFragment, message.extras.type == ExtrasType.VoiceNote)()
        }
    }

    /** Shows the picture [image] (a file or a URL) full size. */
    private fun previewImage(image: String?) {
        // The view gets a fixed id before it is shown in a dialog.
        val view = ZoomableImageView(requireContext()).apply { id = R.id.siq_image_preview }
        alertDialog = AlertDialog.Builder(requireContext()).setView(view).show()
        // The image may be a file path or a URL; a null image leaves only the light grey
        // placeholder.
        Glide.with(this).load(image).placeholder(ColorDrawable(Color.LTGRAY))
            .listener(ZoomImageLoadListener(view)).into(view)
    }

    fun onMessagesLoaded(messages: List<MessageItem>) = submitMessages(messages)

    /** Reads the open chat again; [scrollToBottom] also shows the newest message. */
    suspend fun reloadChat(scrollToBottom: Boolean) {
        refreshChat()
        // Row 0 is the newest, because the list is reversed.
        if (scrollToBottom) chatViewHolder.containerView.scrollToPosition(0)
    }

    /** Lands the list on row [index], the newest (0) aligned to the list's bottom, then calls [onLanded]. */
    fun scrollTo(index: Int, onLanded: (() -> Unit)? = null) =
        SmoothLandingScrollJob(chatViewHolder.containerView, index, false, if (index == 0) 0 else null, onLanded, this).runWith(lifecycleScope)

    /** Back at the newest message, the way back is dropped. */
    fun afterScrollTo() = messageScrollStack.clear()

    /** The rows the list left to show a replied message, the latest on top. */
    class MessageScrollStack : java.util.ArrayDeque<Int>()

    fun openCamera() {
        val context = requireContext()
        // The photo file is named by the current clock time in the app's files directory.
        val photo = File(context.filesDir, "IMG_${ChatClock.now()}.jpg")
        // Kept in cameraUri so handleResultOk can send the photo once the camera returns.
        cameraUri = FileProvider.getUriForFile(context, FILE_PROVIDER, photo)
        // The camera app is granted write access to the URI it saves into.
        camera.launch(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
    }

    /** The camera took its photo. */
    suspend fun handleResultOk() = uploadAttachment(cameraUri)

    /**
     * Sends the file at [uri]: the module's own file where it lies, any other copied into the cache; an image
     * too large is made smaller, a video too large compressed.
     */
    suspend fun uploadAttachment(uri: Uri?) {
        uri ?: return
        val resolver = requireContext().contentResolver
        withContext(Dispatchers.IO) {
            val mimeType = resolver.getType(uri)
            // A URI without a file name is not sent.
            val name = FileHelper.getFileNameFromUri(uri) ?: return@withContext
            val time = ChatClock.now()
            // A file the module owns is used where it lies. Anything else is copied into the
            // cache, and its path is returned through the ref; no path means nothing is sent.
            val file = ReadFileFromUriCoroutine(uri).runWith(this) ?: Ref.ObjectRef<String?>().also { path ->
                resolver.openInputStream(uri)?.use { CacheFileCoroutine(path, it, name, time).runWith(this) }
            }.element?.let(::File) ?: return@withContext
            // The refs let VideoCompressionTask swap in a smaller file and its size before the
            // send.
            val fileRef = Ref.ObjectRef<File?>().apply { element = file }
            val sizeRef = Ref.LongRef().apply { element = file.length() }
            val isImage = mimeType?.startsWith("image") == true
            if (isImage || mimeType?.startsWith("video") == true) {
                // An image goes in the image slot and a video in the video slot; the other slot
                // gets null.
                VideoCompressionTask(name, time, file.takeIf { isImage }, fileRef, sizeRef, file.takeUnless { isImage }, this@ChatFragment, uri).runOn(this)
            }
            // Sends whichever file the refs hold after compression, with the time from above.
            SendAttachmentCoroutine(fileRef.element, time, null, name, sizeRef.element, mimeType, this@ChatFragment, false)()
        }
    }

    /** Exports the video at [src] into [dest] at 720 lines with media3's Transformer. */
    suspend fun copyUriToFile(context: Context, src: Uri, dest: File): Result<File> = withContext(Dispatchers.Main) {
        // Runs on Main and suspends until the export listener resumes it with the file or an
        // error.
        suspendCancellableCoroutine { continuation ->
            val transformer = Transformer.Builder(context).addListener(VideoExportListener(continuation, dest)).build()
            // Cancelling the caller cancels the export through CancelCallback.
            continuation.invokeOnCancellation(CancelCallback(transformer))
            // No audio effects; one video effect scales the frames to 720 lines high.
            val video = EditedMediaItem.Builder(MediaItem.fromUri(src)).setEffects(Effects(listOf(), listOf(Presentation.createForHeight(720)))).build()
            transformer.start(video, dest.path)
        }
    }

    // Reopening a missed or closed chat
    /** Whether the closed chat is being opened again, through the pre-chat form. */
    var isReopening = false
        private set

    /** The visitor wrote [text] in a missed or closed chat: it opens again (ReopenChatCoroutine). */
    private fun reopenChat(chat: SalesIQChat, text: String) {
        val uid = UUID.randomUUID().toString()
        // The random uid serves as both the message id and its unique id.
        val message = Message(chat.convID, chat.chid, uid, uid, Message.Type.ReopenQuestion, Message.Status.Sending, text, ChatClock.now())
        // The field is cleared at once, before the reopen completes.
        chatViewHolder.msgEditText.text = null
        // Departments come from the service locator's channel, or an empty list when it has none.
        lifecycleScope.launch { ReopenChatCoroutine(ServiceLocator.channel.departments.orEmpty(), true, chat, this@ChatFragment, message)() }
    }

    /** Sends [message] into [chat]'s conversation on the chat server, which opens it again. */
    suspend fun sendMessageAsync(message: Message?, chat: SalesIQChat) {
        message ?: return
        // The message is stored before sending, so it shows in its Sending state.
        withContext(Dispatchers.IO) { chatViewModel.addMessageBlocking(message) }
        var error: String? = null
        MessageSender(message.content, chat.visitorid, message.id, chat.chid, object : ChatActionListener {
            override fun onSuccess() = Unit
            override fun onFailure(zuid: String?, code: Int, errorMessage: String?) {
                // A failure without a message still counts as failed, because error becomes an
                // empty string rather than null.
                error = errorMessage.orEmpty()
            }
            override fun onCancel() = Unit
        }).run()
        withContext(Dispatchers.IO) {
            // The stored copy is replaced with its final status: Sent without an error, Failure
            // with one.
            chatViewModel.addMessageBlocking(message.copy(status = if (error == null) Message.Status.Sent else Message.Status.Failure))
            // Only a successful send marks the chat with status 2 and syncs it.
            if (error == null) ChatSyncManager.syncConversation(chat.apply { status = 2 })
        }
        // A failure shows the error as a toast; success shows the reopened chat through
        // onChatSelected.
        error?.let { MobilistenUtil.showToast(it) } ?: onChatSelected(chat)
    }

    fun setReopening(reopening: Boolean) {
        isReopening = reopening
    }

    /** The pre-chat form is done: the window shows the chat as it is now. */
    fun forwardShowFinish() {
        // Runs in the fragment's scope, so the caller does not suspend.
        lifecycleScope.launch { refreshChat() }
    }

    companion object {
        /**
         * How long a triggered chat waits for its bot before loading anyway.
         */
        private const val WAITING_BOT_TIMEOUT_MS = 30_000L
        /** The FileProvider of the manifest, which shares the module's files with other apps. */
        private const val FILE_PROVIDER = "com.raltarex.siqfileprovider"

        /** Shows [message] as the one being replied to or edited. */
        @JvmStatic
        fun bindAttachmentPreview(message: Message, holder: ChatViewHolder) {
            // The preview shows the message's text only.
            holder.previewText.text = message.content
            holder.previewLayout.visibility = View.VISIBLE
        }
    }
}
