/*
 * Returns the form BrandRepository stores for the given app status, as a success whose value is
 * null when the repository has none.
 */
package app.usecase

import brand.BrandRepository
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import status.AppStatus

class GetFormUseCase(private val brandRepository: BrandRepository) {
    fun execute(appStatus: AppStatus): SalesIQResult<Form?> = SalesIQResult.success(brandRepository.getForm(appStatus))
}
