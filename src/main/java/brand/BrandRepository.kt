package brand

import android.app.Application
import android.content.Context
import app.preferences.PreferenceStore
import app.visitor.VisitorStore
import com.google.gson.JsonElement
import com.zoho.livechat.android.modules.common.data.remote.responses.toSalesIQResult
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import http.ApiClient
import http.ApiRequest
import status.AppStatus

/**
 * The app's brand as the chat server gives it, kept in the module's preferences file: the channel
 * settings, a form per app status, and the current form message (the synced form's question).
 */
class BrandRepository private constructor(private val application: Application) {
    private val preferences = application.getSharedPreferences(VisitorStore.PREFERENCES, Context.MODE_PRIVATE)
    private val gson = ApiClient.getGson()

    private class Brand(val channel: JsonElement?, val form: Form?)

    private fun formKey(appStatus: AppStatus) = "form_$appStatus"

    /**
     * Fetches the brand for [appStatus] (the form of [departmentId] where it has one) and stores it;
     * without [force], a form already stored for [appStatus] is kept and nothing is fetched.
     */
    suspend fun syncForm(force: Boolean, departmentId: String?, appStatus: AppStatus): SalesIQResult<Form?> {
        if (!force) getForm(appStatus)?.let { return SalesIQResult.success(it) }
        val screenName = VisitorStore.getInstance(application).getScreenName()
        val body = mapOf("appStatus" to appStatus, "departmentId" to departmentId)
        return ApiClient.request<Brand>(ApiRequest("/api/$screenName/brand", body), Brand::class.java).toSalesIQResult().map { brand ->
            preferences.edit()
                .putString("channel", brand.channel?.toString())
                .putString(formKey(appStatus), brand.form?.let(gson::toJson))
                .putString("form", brand.form?.message?.let(gson::toJson))
                .apply()
            brand.form
        }
    }

    /** Drops the stored forms and the current form message. */
    fun clearForm() {
        val editor = preferences.edit().remove("form")
        AppStatus.entries.forEach { editor.remove(formKey(it)) }
        editor.apply()
    }

    fun getForm(appStatus: AppStatus): Form? = preferences.getString(formKey(appStatus), null)?.let { gson.fromJson(it, Form::class.java) }

    fun getCurrentFormMessage(): Form.Message? = PreferenceStore().getForm()

    companion object {
        @Volatile private var instance: BrandRepository? = null

        @JvmStatic
        fun getInstance(application: Application): BrandRepository =
            instance ?: synchronized(this) { instance ?: BrandRepository(application).also { instance = it } }
    }
}
