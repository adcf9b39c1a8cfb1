/*
 * Sizes an image so its height is its width divided by an aspect ratio, and can shrink it to fill
 * the space a RecyclerView leaves free. watchRecyclerView hides the view and listens to global
 * layouts; applyMaxHeight then measures the list's children and, once space remains, caps the
 * height, shows everything, drops the listener and reports the cap through the callback.
 */
package com.lormedor.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A custom image view whose height follows its width through an aspect ratio.
 *
 */

public class ScaleImageView extends TalsaLiaImageView {
    private float aspectRatio = 0;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private RecyclerView recyclerView;
    private Integer maxHeight = null;
    private boolean maxHeightApplied = false;
    private MaxHeightCallback imageCallback;

    public interface MaxHeightCallback {
        void onMaxHeightSet(int maxHeight);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed only when a list was watched and one is still registered; a
        // successful cap has already removed it and set it to null.
        if(recyclerView != null && layoutListener != null)
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

        super.onDetachedFromWindow();
    }

    public ScaleImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Sets the max height of the image if necessary so the background is not visible below the screen
     */
    private void applyMaxHeight(){
        // Acts only while this view is still GONE, as watchRecyclerView left it, and the list has
        // more than one child.
        if(recyclerView.getChildCount() > 1 && getVisibility() == GONE){
            int childViewHeight = 0;
            for(int i = 0; i < recyclerView.getChildCount(); i++){
                // Visible children become INVISIBLE, which keeps their space in layout but hides
                // them until the cap is set.
                if(recyclerView.getChildAt(i).getVisibility() == VISIBLE) recyclerView.getChildAt(i).setVisibility(INVISIBLE);
                childViewHeight += recyclerView.getChildAt(i).getMeasuredHeight();
                final ViewGroup.LayoutParams lp = recyclerView.getChildAt(i).getLayoutParams();
                if(lp instanceof ViewGroup.MarginLayoutParams) {
                    childViewHeight += ((ViewGroup.MarginLayoutParams) lp).bottomMargin + ((ViewGroup.MarginLayoutParams) lp).topMargin;
                }
            }
            // Example: a 1000 px tall list whose children take 700 px with margins leaves 300,
            // which becomes the maximum height; 0 or less leaves the view hidden and the listener
            // waiting for a later layout.
            int remainingSpace = recyclerView.getHeight() - childViewHeight;
            if(remainingSpace > 0){
                maxHeight = remainingSpace;
                setVisibility(VISIBLE);
                setMaxHeight(maxHeight);
                for(int i = 0; i < recyclerView.getChildCount(); i++) {
                    recyclerView.getChildAt(i).setVisibility(VISIBLE);
                }
                requestLayout();
                getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                layoutListener = null;
                maxHeightApplied = true;
                imageCallback.onMaxHeightSet(maxHeight);
            }
        }
    }

    public void watchRecyclerView(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
        if(!maxHeightApplied && layoutListener == null) {
            setVisibility(GONE);
            layoutListener = () -> applyMaxHeight();
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are the dimensions from this measure pass.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Example: width 300 with ratio 1.5 gives height 200; ratio 0, the default, keeps the
        // height from the normal measure.
        height = (aspectRatio != 0) ? (int) (width / aspectRatio) : height;

        // Set the scaled dimensions
        setMeasuredDimension(width, height);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setImageCallback(MaxHeightCallback imageCallback) {
        this.imageCallback = imageCallback;
    }
}
