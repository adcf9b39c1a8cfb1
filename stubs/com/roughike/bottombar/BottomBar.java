// Stand-in for roughike BottomBar (com.roughike:bottom-bar 2.x), which Maven Central does not
// serve here: a horizontal row of tabs built from an XML tab definition (<tabs><tab id icon title/>),
// one selected at a time, reporting selections and reselections to its listeners.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

public class BottomBar extends LinearLayout implements View.OnClickListener {
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;
    private int currentTabPosition;
    private int activeTabColor = 0xFFFFFFFF;
    private int inActiveTabColor = 0x99FFFFFF;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /** Replaces the tabs with the ones of an XML tab definition; the first tab is selected. */
    public void setItems(int xmlRes) {
        if (xmlRes == 0) {
            throw new RuntimeException("No items specified for the BottomBar!");
        }
        removeAllViews();
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new RuntimeException("Unable to read the BottomBar tab definition", e);
        } finally {
            parser.close();
        }
        currentTabPosition = 0;
        if (getTabCount() > 0) {
            getTabAtPosition(0).select();
        }
    }

    private void addTab(XmlResourceParser parser) {
        BottomBarTab tab = new BottomBarTab(getContext());
        tab.setId(parser.getAttributeResourceValue(null, "id", View.NO_ID));
        tab.setIconResId(parser.getAttributeResourceValue(null, "icon", 0));
        int titleRes = parser.getAttributeResourceValue(null, "title", 0);
        tab.setTitle(titleRes != 0 ? getResources().getString(titleRes) : parser.getAttributeValue(null, "title"));
        tab.setActiveColor(activeTabColor);
        tab.setInActiveColor(inActiveTabColor);
        tab.setIndexInContainer(getChildCount());
        tab.setOnClickListener(this);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        setOnTabSelectListener(listener, true);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener, boolean shouldFireInitially) {
        onTabSelectListener = listener;
        if (shouldFireInitially && listener != null && getTabCount() > 0) {
            listener.onTabSelected(getCurrentTabId());
        }
    }

    public void removeOnTabSelectListener() {
        onTabSelectListener = null;
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public void removeOnTabReselectListener() {
        onTabReselectListener = null;
    }

    public void selectTabAtPosition(int position) {
        selectTabAtPosition(position, false);
    }

    public void selectTabAtPosition(int position, boolean animate) {
        if (position > getTabCount() - 1 || position < 0) {
            throw new IndexOutOfBoundsException("Can't select tab at position " + position
                    + ". This BottomBar has no items at that position.");
        }
        // The animate flag is ignored in this stub; roughike's BottomBar animates the tab change
        // when it is true.
        BottomBarTab oldTab = getCurrentTab();
        BottomBarTab newTab = getTabAtPosition(position);
        if (oldTab != null) oldTab.deselect();
        newTab.select();
        updateSelectedTab(position);
    }

    private void updateSelectedTab(int newPosition) {
        int newTabId = getTabAtPosition(newPosition).getId();
        if (newPosition != currentTabPosition) {
            currentTabPosition = newPosition;
            if (onTabSelectListener != null) onTabSelectListener.onTabSelected(newTabId);
        } else if (onTabReselectListener != null) {
            onTabReselectListener.onTabReSelected(newTabId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof BottomBarTab) {
            selectTabAtPosition(((BottomBarTab) v).getIndexInTabContainer());
        }
    }

    /** The tab at that position, or null when there is none. */
    public BottomBarTab getTabAtPosition(int position) {
        View child = getChildAt(position);
        return child instanceof BottomBarTab ? (BottomBarTab) child : null;
    }

    public BottomBarTab getCurrentTab() {
        return getTabAtPosition(currentTabPosition);
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    public int getCurrentTabId() {
        BottomBarTab tab = getCurrentTab();
        return tab != null ? tab.getId() : View.NO_ID;
    }

    public int getTabCount() {
        // Tabs are direct children of the bar in this stub, so the count is the bar's child count;
        // roughike's BottomBar keeps its tabs in an inner container.
        return getChildCount();
    }

    public void setActiveTabColor(int color) {
        activeTabColor = color;
        for (int i = 0; i < getTabCount(); i++) getTabAtPosition(i).setActiveColor(color);
    }

    public void setInActiveTabColor(int color) {
        inActiveTabColor = color;
        for (int i = 0; i < getTabCount(); i++) getTabAtPosition(i).setInActiveColor(color);
    }
}
