// Stand-in for the fluid markdown renderer (com.fluid.afm): told when a link in the markdown is tapped.
package com.fluid.afm.markdown;

public interface ElementClickEventCallback {
    void onLinkClick(String url);
}
