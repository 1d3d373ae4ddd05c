package util

import androidx.activity.result.ActivityResultLauncher

/** Asks the visitor for a permission through the screen that set [launcher] (the chat window). */
object PermissionUtil {
    @JvmStatic
    var launcher: ActivityResultLauncher<String>? = null

    @JvmStatic
    fun requestPermission(permission: String) {
        launcher?.launch(permission)
    }
}
