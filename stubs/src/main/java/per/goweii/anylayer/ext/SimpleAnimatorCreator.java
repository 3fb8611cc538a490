// Stand-in for AnyLayer 4 (per.goweii.anylayer): an animator creator for one AnimatorStyle.
package per.goweii.anylayer.ext;

import android.animation.Animator;
import android.view.View;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.utils.AnimatorHelper;

public class SimpleAnimatorCreator implements Layer.AnimatorCreator {
    private final AnimatorStyle mStyle;

    public SimpleAnimatorCreator(AnimatorStyle style) {
        mStyle = style;
    }

    @Override
    public Animator createInAnimator(View target) {
        switch (mStyle) {
            case BOTTOM:
            default:
                return AnimatorHelper.createBottomInAnim(target);
        }
    }

    @Override
    public Animator createOutAnimator(View target) {
        switch (mStyle) {
            case BOTTOM:
            default:
                return AnimatorHelper.createBottomOutAnim(target);
        }
    }
}
