/*
 * Passes each key-value fetch straight to a CommonRepository and returns its untyped result
 * unchanged.
 */
package app.repository

import common.CommonRepository

class CommonRepositoryFacade(private val commonRepository: CommonRepository) {
    suspend fun fetchData(key: String, value: String): Any? {
        return commonRepository.fetchData(key, value)
    }
}
