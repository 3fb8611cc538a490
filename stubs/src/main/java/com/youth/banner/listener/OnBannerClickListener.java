// Stand-in for banner 1.4 (com.youth.banner): told of a tap on a page, with its number from 1.
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
