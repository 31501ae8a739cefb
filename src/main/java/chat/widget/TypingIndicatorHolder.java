/*
 * Shows a typing indicator of three dots that pulse in turn, with an optional caption when the
 * theme asks for one. Each bind stops any running animation and builds a new looping AnimatorSet,
 * and stopAnimation cancels the loop and restores the dots' scale.
 */
package chat.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.zoho.livechat.android.R;

import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.util.ThemeColors;

public final class TypingIndicatorHolder extends MessageViewHolder {
    public final View circle1;
    public final View circle2;
    public final View circle3;

    public TextView typingText;
    public AnimatorSet animatorSet;

    public TypingIndicatorHolder(final View itemView, final boolean fromOperator) {
        super(itemView, fromOperator);

        circle1 = itemView.findViewById(R.id.siq_typing_circle1);
        circle2 = itemView.findViewById(R.id.siq_typing_circle2);
        circle3 = itemView.findViewById(R.id.siq_typing_circle3);

        // All three dots share one circular drawable in the theme's tertiary text color.
        final GradientDrawable background = ThemeColors.circleDrawable(ThemeColors.resolveColor(circle1.getContext(), android.R.attr.textColorTertiary));
        circle1.setBackground(background);
        circle2.setBackground(background);
        circle3.setBackground(background);

        TypedValue typedValue = new TypedValue();
        circle1.getContext().getTheme().resolveAttribute(R.attr.siq_chat_message_typingIndicator_style, typedValue, true);
        // The caption is looked up only when the theme attribute resolves to 1; otherwise
        // typingText stays null.
        if (typedValue.data == 1) {
            typingText = itemView.findViewById(R.id.siq_typing_text);
            String text = typingText.getContext().getResources().getString(R.string.livechat_message_typingindicator);
            // Upper-cases only the first character, so "abc" becomes "Abc"; an empty string would
            // throw here.
            text = text.substring(0, 1).toUpperCase() + text.substring(1);
            typingText.setText(text);
        }
    }

    @Override
    public void bind(final ChatSession session, final ChatMessage message, boolean isHighlighted) {
        super.bind(session, message, isHighlighted);
        // A running set is cancelled first, so a rebound holder never runs two loops on the same
        // dots.
        if (animatorSet != null && animatorSet.isRunning()) {
            stopAnimation();
        }

        // Each dot grows to 1.6 times its size and back. Dots 2 and 3 start 250 and 500 ms later,
        // and the 500 ms duration applies to every child, so the pulse travels left to right and
        // one round lasts 1000 ms.
        final ObjectAnimator scaleDownX1 = ObjectAnimator.ofFloat(circle1, "scaleX", 1f, 1.6f, 1f);
        final ObjectAnimator scaleDownY1 = ObjectAnimator.ofFloat(circle1, "scaleY", 1f, 1.6f, 1f);
        final AnimatorSet scaleDown1 = new AnimatorSet();
        scaleDown1.playTogether(scaleDownX1, scaleDownY1);

        final ObjectAnimator scaleDownX2 = ObjectAnimator.ofFloat(circle2, "scaleX", 1f, 1.6f, 1f);
        final ObjectAnimator scaleDownY2 = ObjectAnimator.ofFloat(circle2, "scaleY", 1f, 1.6f, 1f);
        final AnimatorSet scaleDown2 = new AnimatorSet();
        scaleDown2.playTogether(scaleDownX2, scaleDownY2);
        scaleDown2.setStartDelay(250);

        final ObjectAnimator scaleDownX3 = ObjectAnimator.ofFloat(circle3, "scaleX", 1f, 1.6f, 1f);
        final ObjectAnimator scaleDownY3 = ObjectAnimator.ofFloat(circle3, "scaleY", 1f, 1.6f, 1f);
        final AnimatorSet scaleDown3 = new AnimatorSet();
        scaleDown3.playTogether(scaleDownX3, scaleDownY3);
        scaleDown3.setStartDelay(500);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleDown1, scaleDown2, scaleDown3);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            // Animator calls onAnimationCancel before onAnimationEnd, so a cancel sets this flag
            // first and ends the loop instead of restarting it.
            private boolean cancelled;

            @Override
            public void onAnimationStart(final Animator animator) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // Starts this set again on every end that is not a cancel, which makes the
                // pulse loop until it is stopped.
                if (!cancelled) {
                    animator.start();
                }
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * Must follow a bind, since animatorSet is null until then. The scales are reset because
     * cancel leaves each dot at whatever size it had reached.
     */
    public void stopAnimation() {
        animatorSet.cancel();

        circle1.setScaleX(1);
        circle1.setScaleY(1);
        circle2.setScaleX(1);
        circle2.setScaleY(1);
        circle3.setScaleX(1);
        circle3.setScaleY(1);
    }
}
