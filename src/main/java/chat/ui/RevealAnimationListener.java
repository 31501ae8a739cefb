/*
 * When the first animation ends, hides the first image and springs the second image's vertical
 * translation back to zero.
 */
package chat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

public final class RevealAnimationListener extends AnimatorListenerAdapter {

    public final ImageView imageFirst;

    public final ImageView imageSecond;

    public RevealAnimationListener(ImageView imageFirst, ImageView imageSecond) {
        super();
        this.imageFirst = imageFirst;
        this.imageSecond = imageSecond;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        imageFirst.setVisibility(View.GONE);
        androidx.dynamicanimation.animation.SpringAnimation anim = new androidx.dynamicanimation.animation.SpringAnimation(imageSecond, androidx.dynamicanimation.animation.DynamicAnimation.TRANSLATION_Y);
        androidx.dynamicanimation.animation.SpringForce spring = new androidx.dynamicanimation.animation.SpringForce();
        // A damping ratio of 0.5 is below 1, so the image overshoots zero and bounces before
        // settling. Stiffness 1500 keeps the bounce short.
        spring.setDampingRatio(0.5F);
        spring.setStiffness(1500.0F);
        spring.setFinalPosition(0.0F);
        anim.setSpring(spring);
        anim.start();
    }
}
