/*
 * Animator also calls onAnimationEnd after a cancel, so currentAnimation is cleared whether the
 * animation completes or is cancelled. All other callbacks keep the adapter's empty defaults.
 */
package transformation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.ExpandableTransformationBehavior;

/**
 * {@link AnimatorListenerAdapter} that sets {@link ExpandableTransformationBehavior#currentAnimation} to null when
 * it is completed.
 */
public final class ExpandableAnimationListener extends AnimatorListenerAdapter {
    public final ExpandableTransformationBehavior behavior;

    public ExpandableAnimationListener(ExpandableTransformationBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        behavior.currentAnimation = null;
    }
}
