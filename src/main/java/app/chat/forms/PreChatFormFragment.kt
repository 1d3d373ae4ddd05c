/*
 * Runs the pre-chat form. submit finds the stored chat and passes it, with the typed question, to
 * the view model, whose UI events come back through onEvent. The loader is the shared flag in
 * ChatLoaderUtil, which submit and the events set and the view watches. Each event that carries a
 * chat ends in close.
 */
package app.chat.forms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.chat.ui2.LocalizedFragment
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.ObserveUiEventsCoroutine
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel.UiEvent
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.loaderDelay
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.launch
import loader.ChatLoaderUtil

/**
 * The pre-chat form: the visitor's question for the stored chat named by the arguments "acknowledgement_key"
 * or "chid", prefilled from "question" and submitted to start the chat, to reopen it ("is_reopen_chat_form")
 * or to leave it as missed. A chat it opens goes back under "chat_fragment_result_listener" with its "chid"
 * and "acknowledgement_key", and the form closes at once, so later events of its work do not reach it.
 */
class PreChatFormFragment : LocalizedFragment() {
    /**
     * This is created on first use and scoped to this fragment, so it survives rotation. It needs
     * the fragment attached.
     */
    internal val viewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(requireActivity().application)).get(PreChatFormViewModel::class.java)
    }

    override fun isLocaleOverrideEnabled() = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.pre_chat_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val question = view.findViewById<EditText>(R.id.pre_chat_question)
        // The field is prefilled only on a fresh start; after a recreate it keeps its own restored
        // text.
        if (savedInstanceState == null) question.setText(arguments?.getString("question"))
        view.findViewById<View>(R.id.pre_chat_submit).setOnClickListener { submit(question.text.toString()) }
        // Both collectors run in the view's lifecycle scope and stop when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            ChatLoaderUtil.loading.collect { view.findViewById<View>(R.id.pre_chat_progress).visibility = if (it) View.VISIBLE else View.GONE }
        }
        viewLifecycleOwner.lifecycleScope.launch { ObserveUiEventsCoroutine(viewLifecycleOwner, viewModel, ::onEvent).run() }
    }

    private fun submit(question: String) {
        val arguments = requireArguments()
        // The acknowledgement key wins over chid. When neither names a stored chat, the tap does
        // nothing and no loader shows.
        val chat = LiveChatUtil.getChatWithAnyId(arguments.getString("acknowledgement_key") ?: arguments.getString("chid")) ?: return
        ChatLoaderUtil.setLoading(true)
        viewModel.submit(chat, question, arguments.getBoolean("is_reopen_chat_form"), requireContext().applicationContext)
    }

    private fun onEvent(event: UiEvent) {
        // A ChatResult without a chat only hides the loader and leaves the form open for another
        // try. Dismiss and Finish pop the form without a result.
        when (event) {
            is UiEvent.LoaderState -> {
                ChatLoaderUtil.setLoading(event.isLoading)
                // Loading that starts closes the form at once and hands back the chat while the
                // view model's work goes on.
                if (event.isLoading) close(event.chat)
            }
            is UiEvent.Idle -> viewLifecycleOwner.lifecycleScope.launch { loaderDelay() }
            is UiEvent.ChatLoaded -> close(event.chat)
            is UiEvent.ChatResult -> if (event.chat != null) close(event.chat) else ChatLoaderUtil.setLoading(false)
            is UiEvent.Dismiss, is UiEvent.Finish -> parentFragmentManager.popBackStackImmediate()
            is UiEvent.ShowError -> requireView().findViewById<TextView>(R.id.pre_chat_error).apply {
                text = event.message
                visibility = View.VISIBLE
            }
            is UiEvent.ChatStatusChanged -> viewModel.sendWhenOnline(event.context, event.chat, event.initialMessage, event.messageList)
        }
    }

    private fun close(chat: SalesIQChat?) {
        val result = Bundle().apply {
            putString("chid", chat?.chid)
            putString("acknowledgement_key", chat?.convID)
        }
        // The result is posted before the pop. A null chat sends both keys as null.
        parentFragmentManager.setFragmentResult("chat_fragment_result_listener", result)
        parentFragmentManager.popBackStackImmediate()
    }
}
