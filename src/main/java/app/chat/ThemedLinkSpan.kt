/*
 * A clickable span that opens its URL through LiveChatUtil and draws an underlined link whose
 * colour comes from the fragment's theme when a context exists.
 */
package app.chat

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.LiveChatUtil
import extensions.Extensions
import util.ColorUtil

class ThemedLinkSpan(
    private val url: String,
    private val chatFragment: ChatFragment,
) : ClickableSpan() {
    override fun onClick(tv: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Fragment.getContext is null while the fragment is not attached, so black is used in that
        // case.
        if (Extensions.isNotNull(chatFragment.context)) {
            ds.color = ColorUtil.getAttrColor(chatFragment.context)
        } else {
            ds.color = Color.BLACK
        }
        ds.isUnderlineText = true
    }
}
