/*
 * Clears the stored form through BrandRepository.
 */
package app.usecase

import brand.BrandRepository

class ClearFormUseCase(private val brandRepository: BrandRepository) {
    fun execute() = brandRepository.clearForm()
}
