/*
 * Makes a RecyclerView item animator end rows at a per-row target opacity instead of a fixed one.
 * The target comes from getAlpha, which asks TalsaLiaView holders for their desired alpha and uses
 * 1 for every other holder. Add and change animations fade toward that value, and each cleanup
 * hook sets the same value directly on the item view.
 */
package com.lormedor.common.talsalia.util;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lormedor.common.talsalia.rows.base.TalsaLiaView;

/**
 *
 * For animating rows to their desired alpha.
 */
public class AlphaAnimator extends com.mikepenz.itemanimators.DefaultAnimator<AlphaAnimator> {

    /**
     * Rows that are not TalsaLiaView always go to full opacity.
     */
    private float getAlpha(RecyclerView.ViewHolder holder) {
        if (holder instanceof TalsaLiaView) {
            return ((TalsaLiaView) holder).getDesiredAlpha();
        }
        return 1f;
    }

    /**
     * Fades the added row to its target alpha with the animator's add duration and interpolator.
     */
    @Override
    public ViewPropertyAnimatorCompat addAnimation(RecyclerView.ViewHolder holder) {
        return ViewCompat.animate(holder.itemView).alpha(getAlpha(holder)).setDuration(getAddDuration()).setInterpolator(getInterpolator());
    }

    @Override
    public void addAnimationCleanup(RecyclerView.ViewHolder holder) {
        ViewCompat.setAlpha(holder.itemView, getAlpha(holder));
    }

    @Override
    public void changeAnimationCleanup(RecyclerView.ViewHolder viewHolder) {
        ViewCompat.setAlpha(viewHolder.itemView, getAlpha(viewHolder));
    }

    /**
     * Moves the new holder back to zero translation while fading it to its target alpha.
     */
    @Override
    public ViewPropertyAnimatorCompat changeNewAnimation(RecyclerView.ViewHolder holder) {
        return ViewCompat.animate(holder.itemView).translationX(0F).translationY(0F).setDuration(getChangeDuration()).alpha(getAlpha(holder)).setInterpolator(getInterpolator());
    }

    /**
     * Removed rows are set to their target alpha here, not to zero.
     */
    @Override
    public void removeAnimationCleanup(RecyclerView.ViewHolder holder) {
        ViewCompat.setAlpha(holder.itemView, getAlpha(holder));
    }
}
