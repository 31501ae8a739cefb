/*
 * Decides during a touch on a selection card whether the parent of its column list may take over
 * the gesture. ACTION_DOWN records the start point in the shared float refs and blocks
 * interception. Each ACTION_MOVE then compares total travel since that point, blocking
 * interception for mostly vertical moves and allowing it for mostly horizontal ones. The refs are
 * passed in, so their creator owns the start point.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.MotionEvent
import android.view.View
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class TouchInterceptListener(
    private val initialX: Ref.FloatRef,
    private val initialY: Ref.FloatRef,
    private val holder: SelectionCardHolder
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // The request goes to columnList's parent, not to v's parent.
        val rv = holder.columnList
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initialX.element = event.x
                initialY.element = event.y
                // Blocking at touch-down stops the parent from taking the gesture before the first
                // move can be judged.
                rv.parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val currentX = event.x
                val currentY = event.y
                // Travel is measured from the down point, not from the previous move. Example:
                // down at (100,100) and move to (130,90) gives dx=-30 and dy=10; since |dy| <
                // |dx|, the parent may intercept. A tie such as |dx| = |dy| = 20 counts as
                // vertical.
                val dx = initialX.element - currentX
                val dy = initialY.element - currentY

                // Check if the move is predominantly vertical
                if (abs(dy) >= abs(dx)) {
                    // Mostly vertical: keep the parent from intercepting the gesture
                    rv.parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    // Mostly horizontal: let the parent intercept the gesture
                    rv.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        // Returning false leaves the event unconsumed, so v's own touch handling still runs.
        return false
    }
}
