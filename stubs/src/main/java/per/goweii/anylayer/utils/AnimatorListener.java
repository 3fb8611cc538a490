// Stand-in for AnyLayer 4 (per.goweii.anylayer): an Animator.AnimatorListener whose callbacks do nothing
// unless overridden.
package per.goweii.anylayer.utils;

import android.animation.Animator;

/**
 * The isReverse callbacks forward to the one-argument ones, dropping the direction.
 */
public abstract class AnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
        onAnimationStart(animation);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        onAnimationEnd(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
