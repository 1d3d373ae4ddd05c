/*
 * Reads the visitor's details and session values from one private preferences file, null for any
 * key never written, and reads app version, OS, model, language and time zone from the system on
 * each call. One VisitorStore exists per process, shared by all callers. AddVisitRequestTracker
 * keeps at most one request id in a volatile field; a later set replaces the earlier id.
 */
package app.visitor

import android.app.Application
import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import java.util.Locale
import java.util.TimeZone

/**
 * The visitor's details and session as the module stores them, in the module's preferences file
 * (shared with [app.preferences.PreferenceStore]); the device's details come from the system.
 */
class VisitorStore private constructor(private val application: Application) {
    /**
     * Opened once under PREFERENCES, the same file BrandRepository and WmsConnector write to, so
     * their values appear here.
     */
    private val preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private fun string(key: String): String? = preferences.getString(key, null)

    val userId: String? get() = string("user_id")

    fun getScreenName() = string("screen_name")
    fun getAppId() = string("app_id")
    fun getVisitorId() = string("visitor_id")
    /**
     * visitor_wms_id and session_id are written by WmsConnector when the socket connects.
     */
    fun getVisitorWmsId() = string("visitor_wms_id")
    fun getSessionId() = string("session_id")
    fun getLsid() = string("lsid")
    fun getDeviceToken() = string("device_token")
    fun getVisitorName() = string("visitor_name")
    fun getVisitorEmail() = string("visitor_email")
    fun getVisitorPhone() = string("visitor_phone")
    fun getContactInfo() = string("contact_info")
    fun getRecentMessageId() = string("recent_message_id")
    fun getChatRelatedInfo() = string("chat_related_info")
    fun getFeedbackMessage() = string("feedback_message")
    fun getWaitingMessage() = string("waiting_message")
    fun getCurrentPageTitle() = string("current_page_title")
    fun getCurrentPageUrl() = string("current_page_url")
    /**
     * The stored channel is JSON text parsed by Gson on each call: an absent key gives null, and
     * malformed text throws.
     */
    fun getChannel(): Channel? = string("channel")?.let { Gson().fromJson(it, Channel::class.java) }

    fun getAppVersion(): String? = application.packageManager.getPackageInfo(application.packageName, 0).versionName
    fun getOsVersion(): String = Build.VERSION.RELEASE
    fun getDeviceModel(): String = Build.MODEL
    fun getLanguageCode(): String = Locale.getDefault().language
    fun getTimeZone(): String = TimeZone.getDefault().id

    /**
     * These never return an Error; a read that throws, such as getBoolean on a key holding a
     * string, propagates to the caller.
     */
    fun contains(key: String): SalesIQResult<Boolean> = SalesIQResult.success(preferences.contains(key))
    fun getBoolean(key: String, default: Boolean): SalesIQResult<Boolean> = SalesIQResult.success(preferences.getBoolean(key, default))
    fun getString(key: String): SalesIQResult<String?> = SalesIQResult.success(string(key))
    fun remove(key: String) = preferences.edit().remove(key).apply()

    companion object {
        const val PREFERENCES = "siq_preferences"
        @Volatile private var instance: VisitorStore? = null

        // The first application passed creates the store and later arguments are ignored; the
        // second null check inside the lock keeps two threads from creating two stores.
        @JvmStatic
        fun getInstance(application: Application): VisitorStore =
            instance ?: synchronized(this) { instance ?: VisitorStore(application).also { instance = it } }
    }
}

/** The acknowledgement key of the conversation being opened, while its request runs. */
object AddVisitRequestTracker {
    @Volatile private var onGoingAddVisitRequestId: String? = null

    fun getOnGoingAddVisitRequestId() = onGoingAddVisitRequestId

    fun setOnGoingAddVisitRequestId(id: String) {
        onGoingAddVisitRequestId = id
    }

    fun clearOnGoingAddVisitRequestId() {
        onGoingAddVisitRequestId = null
    }
}
