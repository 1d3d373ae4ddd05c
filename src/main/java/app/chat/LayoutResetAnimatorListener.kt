/*
 * Listens for the end of an animation on a message layout. Once the animation ends, it returns the
 * layout to content-sized height, binds the message's attachment preview into the given holder,
 * and can end the fragment's editing state.
 */
package app.chat

import android.animation.Animator
import androidx.constraintlayout.widget.ConstraintLayout
import app.chat.ui.holders.ChatViewHolder
import com.zoho.livechat.android.modules.messages.domain.entities.Message

class LayoutResetAnimatorListener(
    private val layout: ConstraintLayout,
    private val endEditing: Boolean,
    private val chatFragment: ChatFragment,
    private val message: Message,
    private val viewHolder: ChatViewHolder
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        // WRAP_CONTENT lets the layout size to its content again; requestLayout is needed for the
        // new params to take effect.
        layout.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        layout.requestLayout()
        ChatFragment.bindAttachmentPreview(message, viewHolder)
        // endEditing is fixed at construction and decides whether setEditing runs after the
        // preview is bound.
        if (endEditing) {
            chatFragment.setEditing()
        }
    }
}
