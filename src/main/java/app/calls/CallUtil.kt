/*
 * Reads the stored calls_enabled flag; a missing flag or a null value counts as off.
 */
package app.calls

import app.visitor.VisitorStore
import com.zoho.livechat.android.provider.MobilistenInitProvider

object CallUtil {
    fun isCallsEnabled(): Boolean =
        VisitorStore.getInstance(MobilistenInitProvider.getApplication()!!).getBoolean("calls_enabled", false).data == true
}
