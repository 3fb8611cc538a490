// Stand-in for banner 1.4 (com.youth.banner): the indicator positions.
package com.youth.banner;

public final class BannerConfig {
    /** Indicator dots at the bottom right. */
    public static final int RIGHT = 7;

    private BannerConfig() {
    }
}
