// Stand-in for banner 1.4 (com.youth.banner): told of a tap on a page, with its index from 0.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
