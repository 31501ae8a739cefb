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
        // The first image is set to GONE, not INVISIBLE, so it stops taking layout space before
        // the second image is animated.
        imageFirst.setVisibility(View.GONE);
        q0.d_2 anim = new q0.d_2(imageSecond);
        q0.e_2 spring = new q0.e_2();
        spring.b = 0.5F;
        spring.c = false;
        spring.a(1500.0F);
        spring.i = 0.0F;
        anim.s = spring;
        anim.d();
    }
}
