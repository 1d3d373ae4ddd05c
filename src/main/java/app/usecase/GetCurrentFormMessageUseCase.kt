/*
 * Returns the form message that BrandRepository holds as current, always as a success that may
 * carry null.
 */
package app.usecase

import brand.BrandRepository
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult

class GetCurrentFormMessageUseCase(private val brandRepository: BrandRepository) {
    fun execute(): SalesIQResult<Form.Message?> = SalesIQResult.success(brandRepository.getCurrentFormMessage())
}
