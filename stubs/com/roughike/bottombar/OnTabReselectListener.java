// Stand-in for roughike BottomBar's OnTabReselectListener (com.roughike:bottom-bar 2.x), not served here.
package com.roughike.bottombar;

public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
