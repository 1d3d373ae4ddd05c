package app.chat

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zoho.livechat.android.R

/**
 * The chat window's host, opened with the chat's ids as extras: "chid" and "conversation_id" (either
 * may be missing). The window sits in [R.id.fragment_container]; the action sheet opens in [R.id.q0].
 */
class ChatActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.siq_activity_chat)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, ChatFragment().apply { arguments = intent.extras })
                .commit()
        }
    }
}
