package app.chat

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import util.ViewUtils

class LinkClickSpan(private val url: String, private val fragment: ChatFragment) : ClickableSpan() {
    override fun onClick(textView: View) {
        com.zoho.livechat.android.utils.LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // The theme colour is used only when the fragment has a context; otherwise the text is black. The
        // underline is always set.
        if (fragment.context != null) {
            ds.color = ViewUtils.getThemeColor(fragment.context)
        } else {
            ds.color = Color.BLACK
        }
        ds.isUnderlineText = true
    }
}
