/*
 * Reacts only to the end of the animation it is attached to; the start, cancel and repeat
 * callbacks do nothing.
 */
package app.ui.animation;

import android.animation.Animator;
import android.view.View;

import com.quasaza.gokuno.majuos.activity.BillingActivity;

/**
 *  Slides the glare view out once the animation this listener is attached to has ended
 */
public class SlideOutAnimatorListener implements Animator.AnimatorListener {
    public final BillingActivity activity;

    public SlideOutAnimatorListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // animate() starts on its own on the next frame; the start action first places the view at
        // -800 minus its width, so a view 200 wide jumps to -1000 and moves right to -800.
        this.activity.glareView.animate()
                .translationX(-800)
                .withStartAction(() ->
                        this.activity.glareView.setTranslationX(-800 - this.activity.glareView.getWidth()));
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
