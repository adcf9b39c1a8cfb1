/*
 * Subclasses LinearLayoutManager without changing its behaviour; each of its three constructors
 * passes its arguments straight to the matching superclass constructor, so items are laid out as
 * by a plain LinearLayoutManager.
 */
package com.lormedor.common.talsalia.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class TalsaLiaLayoutManager extends LinearLayoutManager {

    public TalsaLiaLayoutManager(Context context) {
        super(context);
    }

    public TalsaLiaLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public TalsaLiaLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
