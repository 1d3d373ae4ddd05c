/*
 * Scrolls a RecyclerView to a target item and calls onLanded once that item is in view. If the
 * target is already visible, it animates straight there. Otherwise it makes instant jumps, each
 * continued in a posted callback, and ends with a smooth scroll across the last nudge so the final
 * move is animated from nearby. Every path finishes in smoothLandScroll, whose scroll listener
 * decides when landing has happened. runWith and scrollStep both overwrite firstVisible and
 * lastVisible, so these fields hold only the latest reading.
 */
package app.chat

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import font.ChatPrefs
import kotlinx.coroutines.CoroutineScope
import ui.insets.intOrZero
import ui.insets.toIntOrZero

internal class SmoothLandingScrollJob(
    private val view: RecyclerView,
    private val targetPosition: Int,
    private val smooth: Boolean,
    private val offset: Int?,
    private val onLanded: (() -> Unit)?,
    private val fragment: ChatFragment
) {

    private var firstVisible = 0
    private var lastVisible = 0

    fun runWith(scope: CoroutineScope) {

        // Visible-position queries need a LinearLayoutManager, so any other layout manager, or
        // none, stops here with an exception.
        val layoutManager = view.layoutManager as? LinearLayoutManager
            ?: throw IllegalStateException("Need to be used with a LinearLayoutManager or subclass of it")

        // The nudge is half the display height. A height of 2000 gives 1000.0, which becomes 1000,
        // and the first jump below is then 500.
        val displayHeight = ChatPrefs.getDisplayHeight()
        val halfDisplayHeight = displayHeight * 0.5
        val nudgeDistance = halfDisplayHeight.toIntOrZero()

        firstVisible = layoutManager.findFirstVisibleItemPosition()
        lastVisible = layoutManager.findLastVisibleItemPosition()

        // When the target is already on screen, it animates directly there and waits for it in the
        // listener.
        if (firstVisible <= targetPosition && targetPosition <= lastVisible) {
            view.smoothScrollToPosition(targetPosition)
            smoothLandScroll(view, layoutManager, targetPosition, offset, onLanded, fragment, smooth)
        } else {
            // Otherwise it jumps half a nudge, toward the start (negative dy) when smooth and
            // toward the end when not, then continues in a posted callback so the new positions
            // can be read.
            view.scrollBy(0, (if (smooth) -nudgeDistance else nudgeDistance) / 2)
            view.post {
                scrollStep(layoutManager, targetPosition, view, smooth, nudgeDistance, offset, onLanded, fragment)
            }
        }
    }

    private fun smoothLandScroll(
        listView: RecyclerView,
        layoutManager: LinearLayoutManager,
        targetPosition: Int, offset: Int?,
        onLanded: (() -> Unit)?,
        fragment: ChatFragment,
        smooth: Boolean
    ) {

        com.zoho.livechat.android.utils.LiveChatUtil.log("doSmoothLandingScroll: Invoking onMessageReached callback ${Log.getStackTraceString(Throwable())}")
        // The listener stays attached until it calls onLanded, so landing is noticed only in an
        // onScrolled call made after the target falls within the visible range.
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                com.zoho.livechat.android.utils.LiveChatUtil.log(
                    "doSmoothLandingScroll: onScrolled: FirstVisibleItemPosition: " + firstVisibleItemPosition + ", LastVisibleItemPosition: " + lastVisibleItemPosition + ", TargetPosition: " + targetPosition + ", offset: " + offset.toString()
                )
                if (((firstVisibleItemPosition <= targetPosition) && (targetPosition <= lastVisibleItemPosition))) {
                    // Only target 0 with an offset of exactly 0 gets the bottom-alignment check.
                    // Any other target or offset lands as soon as the item is visible.
                    if (targetPosition == 0) {
                        if (offset != null && offset == 0) {
                            val rcHeight = fragment.chatViewHolder.containerView.height
                            val listLayoutManager = fragment.chatViewHolder.containerView.layoutManager
                            val itemView = listLayoutManager?.findViewByPosition(targetPosition)
                            val viewHeight =
                                itemView?.height.intOrZero()
                            // An item taller than the container can't be shown whole, so it lands
                            // at once further below.
                            val ifPossibleToShowFullView = rcHeight >= viewHeight
                            if (ifPossibleToShowFullView) {
                                val rcBottom = rcHeight - fragment.chatViewHolder.containerView.paddingBottom
                                val viewBottom = itemView?.bottom.intOrZero()

                                // For example, a container height of 1200, bottom padding of 100
                                // and item bottom of 900 give 1100 - 900 = 200, so a non-smooth
                                // run scrolls by -200 to bring the item's bottom onto the padded
                                // edge.
                                val offsetRemaining = rcBottom - viewBottom
                                com.zoho.livechat.android.utils.LiveChatUtil.log("doSmoothLandingScroll: onScrolled: RecyclerView bottom: " + rcBottom + ", Item bottom: " + viewBottom + ", Offset remaining: " + offsetRemaining + ", IsPossibleToShowFullView: " + ifPossibleToShowFullView + ", Item height: " + viewHeight + ", RecyclerView height: " + rcHeight)
                                // In smooth mode the first visible hit lands without alignment.
                                // Otherwise it lands only once nothing remains.
                                if (smooth || offsetRemaining == 0) {
                                    onLanded?.invoke()
                                    recyclerView.removeOnScrollListener(this)
                                } else {
                                    // scroll by offsetRemaining
                                    listView.smoothScrollBy(0, -offsetRemaining)
                                }
                                // Returning here keeps the listener attached, so the correcting
                                // scroll calls onScrolled again and the item is measured anew.
                                return
                            }
                            onLanded?.invoke()
                            recyclerView.removeOnScrollListener(this)
                        } else {
                            onLanded?.invoke()
                            recyclerView.removeOnScrollListener(this)
                        }
                    } else {
                        onLanded?.invoke()
                        recyclerView.removeOnScrollListener(this)
                    }
                }
            }
        })
    }


    /**
     * Reads the visible range again after the first half-nudge. If that jump alone brought the
     * target into view, it undoes the half-nudge in the opposite direction and animates there.
     * Otherwise it jumps straight to the target and moves on to the offset step.
     */
    private fun scrollStep(
        layoutManager: LinearLayoutManager,
        targetPosition: Int,
        recyclerView: RecyclerView,
        smooth: Boolean,
        nudgeDistance: Int,
        offset: Int?,
        onLanded: (() -> Unit)?,
        fragment: ChatFragment
    ) {
        firstVisible = layoutManager.findFirstVisibleItemPosition()
        lastVisible = layoutManager.findLastVisibleItemPosition()
        if (firstVisible <= targetPosition && targetPosition <= lastVisible) {
            recyclerView.scrollBy(0, (if (smooth) nudgeDistance else -nudgeDistance) / 2)
            recyclerView.post {
                scrollToPositionAndRetry(recyclerView, targetPosition, layoutManager, offset, onLanded, fragment, smooth)
            }
            return
        }
        layoutManager.scrollToPosition(targetPosition)
        recyclerView.post {
            scrollByOffset(offset, recyclerView, smooth, nudgeDistance, layoutManager, targetPosition, onLanded, fragment)
        }
    }

    private fun scrollToPositionAndRetry(
        recyclerView: RecyclerView,
        targetPosition: Int,
        layoutManager: LinearLayoutManager,
        offset: Int?,
        onLanded: (() -> Unit)?,
        fragment: ChatFragment,
        smooth: Boolean
    ) {
        recyclerView.smoothScrollToPosition(targetPosition)
        smoothLandScroll(recyclerView, layoutManager, targetPosition, offset, onLanded, fragment, smooth)
    }

    /**
     * A null or zero offset skips the offset jump and goes straight to the nudge pair. A non-zero
     * offset is applied first and negated in smooth mode, so an offset of 50 scrolls by -50 when
     * smooth.
     */
    private fun scrollByOffset(
        offset: Int?,
        recyclerView: RecyclerView,
        smooth: Boolean,
        nudgeDistance: Int,
        layoutManager: LinearLayoutManager,
        targetPosition: Int,
        onLanded: (() -> Unit)?,
        fragment: ChatFragment
    ) {
        if (offset == null || offset == 0) {
            scrollByDirection(recyclerView, smooth, nudgeDistance)
            recyclerView.post {
                finishNudgeAlt(nudgeDistance, recyclerView, smooth, layoutManager, targetPosition, offset, onLanded, fragment)
            }
            return
        }
        recyclerView.scrollBy(0, if (smooth) -offset else offset)
        recyclerView.post {
            nudgeScroll(nudgeDistance, recyclerView, smooth, layoutManager, targetPosition, offset, onLanded, fragment)
        }
    }

    /**
     * Jumps instantly by a full nudge, then in a posted callback animates back by the same amount.
     */
    private fun nudgeScroll(
        nudgeDistance: Int,
        recyclerView: RecyclerView,
        smooth: Boolean,
        layoutManager: LinearLayoutManager,
        targetPosition: Int,
        offset: Int?,
        onLanded: (() -> Unit)?,
        fragment: ChatFragment
    ) {
        scrollByDirection(recyclerView, smooth, nudgeDistance)
        recyclerView.post {
            finishNudge(nudgeDistance, recyclerView, smooth, layoutManager, targetPosition, offset, onLanded, fragment)
        }
    }

    /**
     * Animates back across the nudge made just before, so the content slides in over
     * nudgeDistance, then waits for landing.
     */
    private fun finishNudge(
        nudgeDistance: Int,
        recyclerView: RecyclerView,
        smooth: Boolean,
        layoutManager: LinearLayoutManager,
        targetPosition: Int,
        offset: Int?,
        onLanded: (() -> Unit)?,
        fragment: ChatFragment
    ) {
        scrollRecyclerBy(recyclerView, smooth, nudgeDistance)
        smoothLandScroll(recyclerView, layoutManager, targetPosition, offset, onLanded, fragment, smooth)
    }

    /**
     * Does the same as finishNudge and is reached when no offset was applied.
     */
    private fun finishNudgeAlt(
        nudgeDistance: Int,
        recyclerView: RecyclerView,
        smooth: Boolean,
        layoutManager: LinearLayoutManager,
        targetPosition: Int,
        offset: Int?,
        onLanded: (() -> Unit)?,
        fragment: ChatFragment
    ) {
        scrollRecyclerBy(recyclerView, smooth, nudgeDistance)
        smoothLandScroll(recyclerView, layoutManager, targetPosition, offset, onLanded, fragment, smooth)
    }

    /**
     * This instant jump is positive (toward the end) when smooth and negative when not.
     */
    private fun scrollByDirection(recyclerView: RecyclerView, smooth: Boolean, nudgeDistance: Int) {
        recyclerView.scrollBy(0, if (!smooth) -nudgeDistance else nudgeDistance)
    }

    /**
     * This animated scroll has the opposite sign to scrollByDirection, so a jump followed by this
     * scroll nets zero movement.
     */
    private fun scrollRecyclerBy(recyclerView: RecyclerView, smooth: Boolean, nudgeDistance: Int) {
        recyclerView.smoothScrollBy(0, if (smooth) -nudgeDistance else nudgeDistance)
    }

}
