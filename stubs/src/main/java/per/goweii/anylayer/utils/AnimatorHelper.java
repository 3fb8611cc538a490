// Stand-in for AnyLayer 4 (per.goweii.anylayer): animators for a layer's views: fade, slide from or to an
// edge by the view's own size, and zoom (with or without fade) about a pivot given as fractions of the view's
// size or in pixels.
package per.goweii.anylayer.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slide offsets and zoom pivots come from the measured size, or from the laid-out size when
 * nothing was measured, so a view with neither gets a zero offset or a pivot at 0,0. Fade and
 * slide out animators start from the current alpha or translation; zoom sets the pivot on the view
 * as soon as the animator is created.
 */
public final class AnimatorHelper {
    private AnimatorHelper() {
    }

    public static Animator createAlphaInAnim(View target) {
        return ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
    }

    public static Animator createAlphaOutAnim(View target) {
        return ObjectAnimator.ofFloat(target, "alpha", target.getAlpha(), 0f);
    }

    private static float height(View target) {
        return target.getMeasuredHeight() != 0 ? target.getMeasuredHeight() : target.getHeight();
    }

    private static float width(View target) {
        return target.getMeasuredWidth() != 0 ? target.getMeasuredWidth() : target.getWidth();
    }

    public static Animator createBottomInAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationY", height(target), 0f);
    }

    public static Animator createBottomOutAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), height(target));
    }

    public static Animator createTopInAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationY", -height(target), 0f);
    }

    public static Animator createTopOutAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), -height(target));
    }

    public static Animator createLeftInAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationX", -width(target), 0f);
    }

    public static Animator createLeftOutAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationX", target.getTranslationX(), -width(target));
    }

    public static Animator createRightInAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationX", width(target), 0f);
    }

    public static Animator createRightOutAnim(View target) {
        return ObjectAnimator.ofFloat(target, "translationX", target.getTranslationX(), width(target));
    }

    private static Animator zoom(View target, float pivotX, float pivotY, float from, float to, boolean alpha) {
        target.setPivotX(pivotX);
        target.setPivotY(pivotY);
        AnimatorSet set = new AnimatorSet();
        Animator scaleX = ObjectAnimator.ofFloat(target, "scaleX", from, to);
        Animator scaleY = ObjectAnimator.ofFloat(target, "scaleY", from, to);
        if (alpha) {
            set.playTogether(scaleX, scaleY, ObjectAnimator.ofFloat(target, "alpha", from, to));
        } else {
            set.playTogether(scaleX, scaleY);
        }
        return set;
    }

    public static Animator createZoomInAnim(View target, float pivotXPercent, float pivotYPercent) {
        return zoom(target, width(target) * pivotXPercent, height(target) * pivotYPercent, 0f, 1f, false);
    }

    public static Animator createZoomOutAnim(View target, float pivotXPercent, float pivotYPercent) {
        return zoom(target, width(target) * pivotXPercent, height(target) * pivotYPercent, 1f, 0f, false);
    }

    public static Animator createZoomAlphaInAnim(View target, float pivotXPercent, float pivotYPercent) {
        return zoom(target, width(target) * pivotXPercent, height(target) * pivotYPercent, 0f, 1f, true);
    }

    public static Animator createZoomAlphaOutAnim(View target, float pivotXPercent, float pivotYPercent) {
        return zoom(target, width(target) * pivotXPercent, height(target) * pivotYPercent, 1f, 0f, true);
    }

    /** Zoom with fade about the pivot in pixels of the view. */
    public static Animator createZoomAlphaInAnim(View target, int pivotX, int pivotY) {
        return zoom(target, pivotX, pivotY, 0f, 1f, true);
    }

    public static Animator createZoomAlphaOutAnim(View target, int pivotX, int pivotY) {
        return zoom(target, pivotX, pivotY, 1f, 0f, true);
    }
}
