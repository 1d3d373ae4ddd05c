/*
 * Builds the chat server's conversation requests and hands each one to ApiClient.request, which
 * performs the call and returns a SalesIQResponse. Every method puts screenName into the path and
 * packs its arguments into a map whose keys match the parameter names, so renaming a key changes
 * what the server receives. The calls that expect a conversation body pass ConversationResponse's
 * class for parsing, and the others pass null. The methods share no state, so they can be called
 * in any order.
 */
package app.conversation.remote

import android.app.Application
import app.model.ConversationType
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import http.ApiClient
import http.ApiRequest
import model.ConversationInfo

/** The chat server's conversation calls, under /api/{screenName}. */
class ConversationsRemoteDataSource(private val application: Application) {

    /**
     * Sends the visitor, device, page and trigger details together in one map under
     * /conversations. Nullable arguments go into the map as null values, and ApiClient decides how
     * those are sent. The reply is parsed as ConversationResponse but is typed here as
     * SalesIQResponse<Any?>, so callers receive its data untyped and must cast it themselves.
     */
    suspend fun openConversation(
        screenName: String,
        appId: String,
        visitorWmsId: String,
        question: String,
        acknowledgementKey: String,
        messageId: String,
        department: String?,
        conversationType: ConversationType?,
        isLoggerEnabled: Boolean,
        shouldSendVisitorName: Boolean,
        isFromVisitor: Boolean,
        deviceToken: String?,
        appVersion: String?,
        osVersion: String?,
        deviceModel: String?,
        languageCode: String?,
        timeZone: String?,
        email: String?,
        name: String?,
        currentPageTitle: String?,
        pageUrl: String?,
        conversationId: String?,
        customInfo: JsonObject?,
        respondedMessage: JsonElement?,
        departmentId: String?,
        sessionInfo: String?,
        isCampaignSuggestionsSubscribed: Boolean?,
        chatTriggerName: String?,
        trigger: JsonElement?,
        secretFields: JsonObject?,
        pushEnabled: Boolean,
        deviceName: String
    ): SalesIQResponse<Any?> = ApiClient.request(
        ApiRequest(
            "/api/$screenName/conversations",
            mapOf(
                "appId" to appId, "visitorWmsId" to visitorWmsId, "question" to question,
                "acknowledgementKey" to acknowledgementKey, "messageId" to messageId, "department" to department,
                "conversationType" to conversationType, "isLoggerEnabled" to isLoggerEnabled,
                "shouldSendVisitorName" to shouldSendVisitorName, "isFromVisitor" to isFromVisitor, "deviceToken" to deviceToken,
                "appVersion" to appVersion, "osVersion" to osVersion, "deviceModel" to deviceModel,
                "languageCode" to languageCode, "timeZone" to timeZone, "email" to email, "name" to name,
                "currentPageTitle" to currentPageTitle, "pageUrl" to pageUrl, "conversationId" to conversationId,
                "customInfo" to customInfo, "respondedMessage" to respondedMessage, "departmentId" to departmentId,
                "sessionInfo" to sessionInfo, "isCampaignSuggestionsSubscribed" to isCampaignSuggestionsSubscribed,
                "chatTriggerName" to chatTriggerName, "trigger" to trigger, "secretFields" to secretFields,
                "pushEnabled" to pushEnabled, "deviceName" to deviceName
            )
        ),
        ConversationResponse::class.java
    )

    /**
     * Joins the existing conversation sid. The path carries sid, and the body carries only the
     * session id and the visitor's WMS id.
     */
    suspend fun joinConversation(screenName: String, sid: String, sessionId: String, visitorWmsId: String): SalesIQResponse<Unit> =
        ApiClient.request(ApiRequest("/api/$screenName/conversations/$sid/join", mapOf("sessionId" to sessionId, "visitorWmsId" to visitorWmsId)), null)

    /**
     * Sends a form's content under /forms with its properties and the visitor's details. Both maps
     * are nested into the body as they are, so their keys reach the server unchanged.
     */
    suspend fun submitForm(
        screenName: String,
        content: String,
        properties: Map<String, Any>,
        visitorDetails: Map<String, Any>
    ): SalesIQResponse<Unit> = ApiClient.request(
        ApiRequest("/api/$screenName/forms", mapOf("content" to content, "properties" to properties, "visitorDetails" to visitorDetails)),
        null
    )

    /**
     * Sends the emails array for chat chatId under /conversations/{chatId}/transcript.
     */
    suspend fun sendTranscript(screenName: String, chatId: String, emails: JsonArray): SalesIQResponse<ConversationInfo> =
        ApiClient.request(ApiRequest("/api/$screenName/conversations/$chatId/transcript", mapOf("emails" to emails)), null)

    /**
     * Sends the question, the visitor's contact details, the department, the conversation info and
     * the device meta under /leavemessage, and parses the reply as ConversationResponse. Unlike
     * openConversation, this call requires the department name, the department id and the
     * conversation id to be non-null.
     */
    suspend fun leaveMessage(
        screenName: String,
        questionMessageId: String,
        visitorWmsId: String,
        name: String?,
        email: String?,
        phone: String?,
        contactInfo: String?,
        recentMessageId: String?,
        chatRelatedInfo: String?,
        feedbackMessage: String?,
        question: String,
        meta: JsonObject?,
        departmentName: String,
        departmentId: String,
        conversationId: String,
        conversationInfo: ConversationInfo?,
        isCampaignSuggestionsSubscribed: Boolean?,
        deviceMeta: Map<String, String>
    ): SalesIQResponse<ConversationResponse> = ApiClient.request(
        ApiRequest(
            "/api/$screenName/leavemessage",
            mapOf(
                "questionMessageId" to questionMessageId, "visitorWmsId" to visitorWmsId, "name" to name, "email" to email,
                "phone" to phone, "contactInfo" to contactInfo, "recentMessageId" to recentMessageId,
                "chatRelatedInfo" to chatRelatedInfo, "feedbackMessage" to feedbackMessage, "question" to question,
                "meta" to meta, "departmentName" to departmentName, "departmentId" to departmentId,
                "conversationId" to conversationId, "conversationInfo" to conversationInfo,
                "isCampaignSuggestionsSubscribed" to isCampaignSuggestionsSubscribed, "deviceMeta" to deviceMeta
            )
        ),
        ConversationResponse::class.java
    )
}
