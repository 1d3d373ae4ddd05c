package com.zoho.livechat.android.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import app.visitor.VisitorStore
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ChatSyncManager
import com.zoho.livechat.android.provider.ChatContract
import java.util.Locale
import java.util.UUID
import listeners.ChatEvent
import util.Logger

object LiveChatUtil {

    private val application get() = MobilistenInitProvider.getApplication()!!
    private val preferences get() = application.getSharedPreferences(VisitorStore.PREFERENCES, Context.MODE_PRIVATE)

    /** Hears the chat events ("CHAT_OPEN", "QUEUE_POSITION", …) the module raises; set by the app. */
    @JvmStatic
    @Volatile
    var chatListener: ((event: String, chat: SalesIQChat?) -> Unit)? = null

    @JvmStatic
    fun log(throwable: Throwable) {
        Log.e("LiveChat", throwable.message, throwable)
        Logger.add(throwable.stackTraceToString())
    }

    @JvmStatic
    fun log(message: String) {
        Log.d("LiveChat", message)
        Logger.add(message)
    }

    private fun findChat(selection: String, vararg args: String): SalesIQChat? =
        application.contentResolver.query(ChatContract.Conversations.contentUri, null, selection, args, null)?.use {
            if (it.moveToFirst()) ChatSyncManager.toChat(it) else null
        }

    @JvmStatic
    fun getChatFromConvID(convId: String?): SalesIQChat? = convId?.let { findChat("CONVID=?", it) }

    @JvmStatic
    fun getChatWithAnyId(id: String?): SalesIQChat? = id?.let { findChat("CONVID=? OR CHATID=? OR VISITORID=?", it, it, it) }

    @JvmStatic
    fun isChatEnabled(): Boolean = preferences.getBoolean("chat_enabled", true)

    @JvmStatic
    fun isMultipleChatsDisabled(): Boolean = preferences.getBoolean("multiple_chats_disabled", false)

    /** Seconds a visitor waits for an operator before the chat is missed; 0 for no limit. */
    @JvmStatic
    fun getChatWaitingTime(): Int = preferences.getInt("chat_waiting_time", 0)

    @JvmStatic
    fun isTriggerChatAvailable(): Boolean = findChat("IS_TRIGGERED_CHAT=?", "1") != null

    @JvmStatic
    fun deleteTriggerChat() {
        application.contentResolver.delete(ChatContract.Conversations.contentUri, "IS_TRIGGERED_CHAT=?", arrayOf("1"))
    }

    @JvmStatic
    fun triggerChatListener(event: String, chat: SalesIQChat?) {
        chatListener?.invoke(event, chat)
    }

    /** Whether [name] is the name the module gives an anonymous visitor ("Visitor …"). */
    @JvmStatic
    fun isAnnonVisitorbyName(name: String?): Boolean = name.isNullOrEmpty() || name.startsWith("Visitor ")

    @JvmStatic
    fun getChat(chid: String?): SalesIQChat? = chid?.let { findChat("CHATID=?", it) }

    /** Whether the visitor is filling a form in the conversation, which keeps the open chat as it is. */
    @JvmStatic
    fun isFormContextStarted(): Boolean = preferences.getBoolean("form_context_started", false)

    /** The chat the window shows. */
    @JvmStatic
    fun setCurrentChatID(chid: String?) {
        preferences.edit().putString("current_chat_id", chid).apply()
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        view ?: return
        application.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** How the visitor consents to translation: 2 asks to accept or decline, otherwise a notice. */
    @JvmStatic
    fun getGoogleTranslateConsentConfig(): Int = preferences.getInt("google_translate_consent_config", 0)

    @JvmStatic
    fun getGoogleTranslateConsentPolicyUrl(): String = preferences.getString("google_translate_consent_policy_url", null).orEmpty()

    @JvmStatic
    fun openUrl(url: String) {
        application.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The chat socket's session id. */
    @JvmStatic
    fun getSID(): String? = VisitorStore.getInstance(application).getSessionId()

    @JvmStatic
    fun requireChatGDPRConsent(): Boolean = preferences.getBoolean("chat_gdpr_consent_required", false)

    /** Whether the visitor may not start another chat: multiple chats are off and more than one is open. */
    @JvmStatic
    fun checkMultipleChatRestriction(): Boolean {
        if (!isMultipleChatsDisabled()) return false
        return application.contentResolver.query(ChatContract.Conversations.contentUri, arrayOf("CONVID"), "STATUS IN (1, 2, 7)", null, null)?.use { it.count > 1 } == true
    }

    /** The language the app set for the module's screens ("language"), null when unset. */
    @JvmStatic
    fun getLanguageOrNull(): String? = preferences.getString("language", null)

    // The chat window's actions
    /** Hears why a chat could not start, beside its CHAT_ERROR event; set by the app. */
    @JvmStatic
    @Volatile
    var chatErrorListener: ((cause: ChatEvent.ChatErrorCause) -> Unit)? = null

    @JvmStatic
    fun triggerChatListener(event: String, chat: SalesIQChat?, cause: ChatEvent.ChatErrorCause) {
        triggerChatListener(event, chat)
        chatErrorListener?.invoke(cause)
    }

    /** The id the module gives this device's visitor while the visitor is anonymous; made once. */
    @JvmStatic
    fun getAnnonID(): String = preferences.getString("annon_id", null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString("annon_id", it).apply() }

    @JvmStatic
    fun isFileSharingEnabled(): Boolean = preferences.getBoolean("file_sharing_enabled", true)

    @JvmStatic
    fun isVoiceMessageEnabled(): Boolean = preferences.getBoolean("voice_message_enabled", true)

    @JvmStatic
    fun copyText(text: String) {
        application.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /** The language the app set for the module ("language"), else the device's. */
    @JvmStatic
    fun getLanguage(): String = getLanguageOrNull() ?: Locale.getDefault().language

    @JvmStatic
    fun getScreenName(): String? = VisitorStore.getInstance(application).getScreenName()

    /** The drawable [drawableRes] in [color]. */
    @JvmStatic
    fun changeDrawableColor(context: Context, drawableRes: Int, color: Int): Drawable? =
        ContextCompat.getDrawable(context, drawableRes)?.mutate()?.apply { setColorFilter(color, PorterDuff.Mode.SRC_ATOP) }

    /** [value] as a number; 0 when it is not one. */
    @JvmStatic
    fun getLong(value: String?): Long = value?.toLongOrNull() ?: 0L

    /** Gives [view] the theme's background for a tappable item, which shows when it is pressed. */
    @JvmStatic
    fun applySelectableItemBackground(view: View) {
        val value = TypedValue()
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        view.setBackgroundResource(value.resourceId)
    }
}
