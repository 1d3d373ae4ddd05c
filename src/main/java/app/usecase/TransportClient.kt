package app.usecase

import brand.BrandRepository
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import status.AppStatus

/**
 * Whether the form stored for the app status permits [action]; null when none is stored. The
 * message and the window's closing do not change the answer.
 */
class TransportClient(private val brandRepository: BrandRepository) {
    fun execute(appStatus: AppStatus, action: String?, message: String?, closeChatWindow: Boolean): SalesIQResult<Boolean?> =
        SalesIQResult.success(brandRepository.getForm(appStatus)?.actions?.contains(action))
}
