/*
 * Passes a form sync straight to the brand repository, returning its result unchanged.
 */
package app.usecase

import brand.BrandRepository
import status.AppStatus

class SyncFormUseCase(private val brandRepository: BrandRepository) {
    suspend fun execute(force: Boolean, departmentId: String?, appStatus: AppStatus) = brandRepository.syncForm(force, departmentId, appStatus)
}
