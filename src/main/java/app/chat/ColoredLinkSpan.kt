/*
 * A clickable text span that opens its URL through LiveChatUtil and draws the link underlined, in
 * a colour ColorUtil takes from the fragment's activity.
 */
package app.chat

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.zoho.livechat.android.utils.LiveChatUtil
import util.ColorUtil

class ColoredLinkSpan(
    private val url: String,
    private val chatFragment: ChatFragment,
) : ClickableSpan() {
    override fun onClick(tv: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ColorUtil.getAttrColor(chatFragment.activity)
        ds.isUnderlineText = true
    }
}
