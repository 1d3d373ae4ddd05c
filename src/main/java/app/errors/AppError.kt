/*
 * Holds the error messages and numeric codes the module reports for conversations.
 */
package app.errors

object AppError {
    enum class Conversation(val message: String, val code: Int) {
        WMS_CONNECTION_FAILED("Wms connection failed", 601)
    }
}
