package app.usecase

import brand.BrandRepository
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import status.AppStatus

/** Whether the form stored for the app status is enabled; null when none is stored. */
class EventMonitor(private val brandRepository: BrandRepository) {
    fun execute(appStatus: AppStatus): SalesIQResult<Boolean?> = SalesIQResult.success(brandRepository.getForm(appStatus)?.isEnabled)
}
