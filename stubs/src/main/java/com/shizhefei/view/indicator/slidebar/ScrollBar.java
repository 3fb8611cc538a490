// Stand-in for ViewPagerIndicator (com.shizhefei.view): the bar drawn at the selected tab of an indicator.
package com.shizhefei.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {
    enum Gravity {
        /** At the bottom of the tabs. */
        BOTTOM,
        /** At the bottom, over the tabs. */
        BOTTOM_FLOAT,
        /** Centred behind the tab. */
        CENTENT_BACKGROUND
    }

    int getHeight(int tabHeight);

    int getWidth(int tabWidth);

    View getSlideView();

    Gravity getGravity();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
