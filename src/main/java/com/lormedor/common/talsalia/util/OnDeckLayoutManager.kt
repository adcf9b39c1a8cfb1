/*
 * A horizontal LinearLayoutManager that forces each child to 1/ON_DECK_ITEM_COUNT of its own
 * width, so that many items fill the row exactly, and that disables horizontal scrolling.
 * onMeasure refreshes the cached width after each measure, and measureChildWithMargins rewrites a
 * child's layout params before delegating to the superclass.
 */
package com.lormedor.common.talsalia.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class OnDeckLayoutManager(context: Context) : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

    private var desiredWidth = 0

    init {
        setInitialPrefetchItemCount(OnDeckLayoutManagerKt.ON_DECK_ITEM_COUNT)
    }

    /**
     * While the layout has no width yet, the result stays 0 and is recomputed on the next call.
     */
    private fun getDesiredWidth(): Int {
        if (desiredWidth == 0) {
            desiredWidth = width / OnDeckLayoutManagerKt.ON_DECK_ITEM_COUNT
            return desiredWidth
        } else {
            return desiredWidth
        }
    }

    override fun measureChildWithMargins(child: View, widthUsed: Int, heightUsed: Int) {
        // A 0 width skips resizing, so unmeasured layouts leave children's own widths untouched.
        if (getDesiredWidth() > 0) {
            // For example, a 1080px width with a count of 4 gives 270px per child. Params are only
            // set when the width differs.
            if (child.width != getDesiredWidth()) {
                var lp: ViewGroup.LayoutParams = child.getLayoutParams()
                lp.width = getDesiredWidth()
                child.setLayoutParams(lp)
            }
        }
        super.measureChildWithMargins(child, widthUsed, heightUsed)
    }

    override fun canScrollHorizontally(): Boolean {
        return false
    }

    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        super.onMeasure(recycler, state, widthSpec, heightSpec)
        desiredWidth = width / OnDeckLayoutManagerKt.ON_DECK_ITEM_COUNT
    }

}
