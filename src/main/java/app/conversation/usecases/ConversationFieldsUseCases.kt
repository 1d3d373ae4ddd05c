package app.conversation.usecases

import android.app.Application
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult

/** The custom fields (additional info) the visitor set for a conversation. */
class GetConversationCustomFieldsUseCase(private val application: Application) {
    fun execute(conversation: SalesIQChat.Extras.Attributes?): SalesIQResult<Map<String, String>> =
        SalesIQResult.success(conversation?.additionalInfo.orEmpty())
}

/** The secret fields the visitor set for a conversation. */
class GetConversationSecretFieldsUseCase(private val application: Application) {
    fun execute(conversation: SalesIQChat.Extras.Attributes?): SalesIQResult<Map<String, String>> =
        SalesIQResult.success(conversation?.customSecretFields.orEmpty())
}
