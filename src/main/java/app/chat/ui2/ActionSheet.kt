/*
 * Builds the action sheet entirely in code. onCreateView parses the card meta with the shared Gson
 * and stacks one tappable row per option over a dimmed backdrop. The host must set the listener
 * separately, and it is held only in this field.
 */
package app.chat.ui2

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import font.ChatPrefs
import http.ApiClient
import util.ViewUtils

/**
 * A sheet over the chat window listing the options of the card whose meta (JSON) is the "data"
 * argument. A tap reports the option and closes the sheet.
 */
class ActionSheet : Fragment() {
    fun interface OnActionSelectedListener {
        fun onActionSelected(meta: Message.Meta?, value: String?, source: String?, index: Int)
    }

    /**
     * When no listener is set, a tap on an option only closes the sheet.
     */
    private var listener: OnActionSelectedListener? = null

    fun setOnActionSelectedListener(listener: OnActionSelectedListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // If the "data" argument is missing or holds a JSON null, meta is null and the sheet shows
        // only its backdrop.
        val meta = ApiClient.getGson().fromJson(requireArguments().getString("data"), Message.Meta::class.java)
        val sheet = LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.BOTTOM
            setBackgroundColor(0x66000000)
            // A tap on the backdrop outside the rows closes the sheet without reporting anything.
            setOnClickListener { parentFragmentManager.popBackStack() }
        }
        // Options are read only when they form a JSON array. Each element is taken as an object,
        // and its index is the one reported.
        meta?.inputCard?.options?.takeIf { it.isJsonArray }?.asJsonArray?.forEachIndexed { index, element ->
            val option = element.asJsonObject
            sheet.addView(TextView(inflater.context).apply {
                // An option without a label gets an empty row.
                text = option.get("label")?.asString
                val padding = ChatPrefs.dpToPx(16f)
                setPadding(padding, padding, padding, padding)
                setBackgroundColor(Color.WHITE)
                setTextColor(ViewUtils.getAttrColor(context, R.attr.colorAccent))
                setOnClickListener {
                    // The shown label is passed as the source, and value is null when the option
                    // has none.
                    listener?.onActionSelected(meta, option.get("value")?.asString, text.toString(), index)
                    parentFragmentManager.popBackStack()
                }
            })
        }
        return sheet
    }
}
