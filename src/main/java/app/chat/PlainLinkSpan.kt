/*
 * A clickable span that opens its URL through LiveChatUtil and always draws in black with an
 * underline, with no theme lookup.
 */
package app.chat

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.LiveChatUtil

class PlainLinkSpan(private val url: String) : ClickableSpan() {
    override fun onClick(tv: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(textPaint: TextPaint) {
        super.updateDrawState(textPaint)
        textPaint.color = Color.BLACK
        textPaint.isUnderlineText = true
    }
}
