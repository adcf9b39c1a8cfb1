// Stand-in for roughike BottomBar's BottomBarTab (com.roughike:bottom-bar 2.x), not served here:
// one tab of the bar, an icon (id bb_bottom_bar_icon) above a title (id bb_bottom_bar_title).
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

public class BottomBarTab extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private String title;
    private int activeColor = Color.WHITE;
    private int inActiveColor = Color.GRAY;
    private boolean isActive;
    private int indexInContainer;

    BottomBarTab(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        float density = context.getResources().getDisplayMetrics().density;
        int iconSize = (int) (24 * density);
        iconView = new ImageView(context);
        iconView.setId(com.roqbot.client.R.id.bb_bottom_bar_icon);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        titleView = new TextView(context);
        titleView.setId(com.roqbot.client.R.id.bb_bottom_bar_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateColors();
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public String getTitle() {
        return title;
    }

    public void setIconResId(int iconResId) {
        iconView.setImageDrawable(iconResId != 0 ? ContextCompat.getDrawable(getContext(), iconResId) : null);
    }

    public void setActiveColor(int color) {
        activeColor = color;
        updateColors();
    }

    public void setInActiveColor(int color) {
        inActiveColor = color;
        updateColors();
    }

    public boolean isActive() {
        return isActive;
    }

    public int getIndexInTabContainer() {
        return indexInContainer;
    }

    void setIndexInContainer(int index) {
        indexInContainer = index;
    }

    /**
     * Selecting here only switches the text color and icon tint; roughike's tab also changes its
     * alpha to the active one.
     */
    void select() {
        isActive = true;
        setSelected(true);
        updateColors();
    }

    void deselect() {
        isActive = false;
        setSelected(false);
        updateColors();
    }

    private void updateColors() {
        int color = isActive ? activeColor : inActiveColor;
        titleView.setTextColor(color);
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(color));
    }
}
