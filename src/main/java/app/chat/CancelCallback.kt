/*
 * Cancels the wrapped Transformer whenever invoked as a function, whatever error is passed.
 */
package app.chat

import androidx.media3.transformer.Transformer

class CancelCallback(private val transformer: Transformer) : (Throwable?) -> Unit {

    fun onCancel(error: Throwable?) {
        transformer.cancel()
    }

    override fun invoke(error: Throwable?) = onCancel(error)
}
