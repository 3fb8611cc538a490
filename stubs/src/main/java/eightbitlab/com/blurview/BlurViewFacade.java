// Stand-in for BlurView (eightbitlab.com.blurview): the settings of a BlurView, in chains.
package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

public interface BlurViewFacade {
    /** Drawn first under the content that is blurred (e.g. the window background). */
    BlurViewFacade setFrameClearDrawable(Drawable frameClearDrawable);

    BlurViewFacade setBlurRadius(float radius);

    /** true blurs again before every draw. */
    BlurViewFacade setBlurAutoUpdate(boolean enabled);
}
