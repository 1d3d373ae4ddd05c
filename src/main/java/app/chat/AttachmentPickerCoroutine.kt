/*
 * Opens either a file chooser or the camera for the chat fragment, depending on the request code
 * the object was built with. Code 301 launches a system chooser for any openable content through
 * the fragment's fileChooser launcher and shows a toast if no app can handle it. Code 302 opens
 * the camera when the permission is already granted and otherwise may ask for it. Any other
 * request code does nothing.
 */
package app.chat

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import extensions.Extensions
import kotlinx.coroutines.CoroutineScope
import util.PermissionUtil

internal class AttachmentPickerCoroutine(
    private val requestCode: Int,
    private val chatFragment: ChatFragment,
) {

    suspend fun runSuspend(scope: CoroutineScope) {
                    if (requestCode == 301 && Extensions.isNotNull(chatFragment.activity)) {
                        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
                        // Any MIME type is accepted, while CATEGORY_OPENABLE limits results to
                        // content that can be opened as a stream.
                        chooseFile.type = "*/*"
                        chooseFile.addCategory(Intent.CATEGORY_OPENABLE)
                        try {
                            chatFragment.fileChooser.launch(
                                Intent.createChooser(chooseFile, "Select a File to Upload"),
                            )
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(
                                chatFragment.activity,
                                "Please install a File Manager.",
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    } else if (requestCode == 302) {
                        // If the activity is null, this check fails and control falls to the
                        // rationale check below instead of opening the camera.
                        if (Extensions.isNotNull(chatFragment.activity) && ContextCompat.checkSelfPermission(
                                chatFragment.requireContext(),
                                Manifest.permission.CAMERA,
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            chatFragment.openCamera()
                        } else if (!chatFragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            PermissionUtil.requestPermission(Manifest.permission.CAMERA)
                        }
                    }

    }
}
