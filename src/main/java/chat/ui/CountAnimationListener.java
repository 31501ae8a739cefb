/*
 * Runs when a preceding animation ends. It writes the count into one of the fragment's two count
 * labels, then waits one second. It then fades the off and dim badges to transparent and the on
 * badge to opaque, 200 ms each with linear timing. The two faded badges are set to GONE once their
 * fades finish.
 */
package chat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public final class CountAnimationListener extends AnimatorListenerAdapter {
    public final CountFragment target;
    public final boolean show;
    public final int count;

    public CountAnimationListener(CountFragment view, boolean show, int count) {
        this.target = view;
        this.show = show;
        this.count = count;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        (show ? target.countTextOn : target.countTextOff).setText(String.valueOf(count));
        ObjectAnimator alphaOff = ObjectAnimator.ofFloat(target.offBadge, "alpha", 0f);
        alphaOff.setDuration(200);
        alphaOff.setInterpolator(new LinearInterpolator());
        alphaOff.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                target.offBadge.setVisibility(View.GONE);
            }
        });
        ObjectAnimator alphaDim = ObjectAnimator.ofFloat(target.dimBadge, "alpha", 0f);
        alphaDim.setDuration(200);
        alphaDim.setInterpolator(new LinearInterpolator());
        alphaDim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                target.dimBadge.setVisibility(View.GONE);
            }
        });
        ObjectAnimator alphaOn = ObjectAnimator.ofFloat(target.onBadge, "alpha", 1f);
        alphaOn.setDuration(200);
        alphaOn.setInterpolator(new LinearInterpolator());
        alphaOn.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                target.onBadge.setVisibility(View.VISIBLE);
                // The on badge is made visible and set fully transparent when its fade begins.
                target.onBadge.setAlpha(0);
            }
        });
        AnimatorSet set = new AnimatorSet();
        // after(1000) delays the whole group, so all three fades start together one second after
        // set.start().
        set.play(alphaOff).with(alphaDim).with(alphaOn).after(1000);
        set.start();
    }
}
