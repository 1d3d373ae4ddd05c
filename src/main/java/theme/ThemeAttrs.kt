package theme

import com.zoho.livechat.android.R

/** The theme attributes the chat rows take their shared colours from. */
object ThemeAttrs {
    @JvmField
    val accentAttr = R.attr.colorAccent
}
