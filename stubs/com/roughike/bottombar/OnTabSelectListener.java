// Stand-in for roughike BottomBar's OnTabSelectListener (com.roughike:bottom-bar 2.x), not served here.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
