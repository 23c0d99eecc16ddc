/*
 * Keeps an animation looping on a TextView: when any run ends, the listener starts fadeAnimation
 * on the target again, so the loop lasts until the view's animation is cleared. The mode field
 * picks which start and end hooks run: 0 for the flash hooks, 1 for fade-in and 2 for fade-out.
 * Repeats need no work in any mode.
 */
package app.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Restarts the animation on the target view when it ends, as long as the view
 * still has an animation set.
 */
public final class FadeAnimationListener implements Animation.AnimationListener {
    public final AlphaAnimation fadeAnimation;
    public final TextView target;
    public final int mode;

    public FadeAnimationListener(TextView view, AlphaAnimation animation, int mode) {
        this.mode = mode;
        target = view;
        fadeAnimation = animation;
    }

    private void flashStarted(Animation animation) {
    }

    private void flashEnded(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (mode) {
            case 0: {
                flashEnded(animation);
                break;
            }
            case 1: {
                fadeInEnded(animation);
                break;
            }
            case 2: {
                fadeOutEnded(animation);
                break;
            }
        }
        // getAnimation returns null once the view's animation has been cleared, and that is what
        // stops the restart. A mode outside 0 to 2 skips the hooks but still restarts.
        if (target.getAnimation() != null)
            target.startAnimation(fadeAnimation);
    }

    private void fadeInStarted(Animation animation) {
    }

    private void fadeOutEnded(Animation animation) {
    }

    private void fadeOutStarted(Animation animation) {
    }

    private void fadeInEnded(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        switch (mode) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                break;
            }
        }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        switch (mode) {
            case 0: {
                flashStarted(animation);
                break;
            }
            case 1: {
                fadeInStarted(animation);
                break;
            }
            case 2: {
                fadeOutStarted(animation);
                break;
            }
        }
    }
}
