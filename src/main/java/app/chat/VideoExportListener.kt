/*
 * Bridges a Media3 Transformer export to a suspended coroutine by resuming its continuation with a
 * Result. Completion yields the output file and an error yields the ExportException.
 */
package app.chat

import androidx.media3.transformer.Composition
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import com.zoho.livechat.android.utils.MobilistenUtil
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class VideoExportListener(
    private val continuation: CancellableContinuation<Result<File>>,
    private val file: File
) : Transformer.Listener {

    override fun onCompleted(
        composition: Composition,
        exportResult: ExportResult
    ) {
        // The file returned is the one given at construction, not anything read from exportResult.
        continuation.resume(Result.success(file))
    }

    override fun onError(
        composition: Composition,
        exportResult: ExportResult,
        exportException: ExportException
    ) {
        // The user sees a toast, and the caller receives a failed Result instead of a thrown
        // exception.
        MobilistenUtil.showToast("Video compression failed")
        continuation.resume(Result.failure(exportException))
    }
}
