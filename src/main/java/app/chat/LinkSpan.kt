/*
 * Styles a link span black and underlined, and opens its fixed url through LiveChatUtil when
 * tapped.
 */
package app.chat

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * [ClickableSpan] that opens [url] when tapped; drawn black and underlined.
 */
class LinkSpan internal constructor(
    private val url: String,
) : android.text.style.ClickableSpan() {
    override fun onClick(textView: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // A fixed black replaces the link color set by super.updateDrawState, whatever the theme.
        ds.color = Color.BLACK
        ds.isUnderlineText = true
    }
}
