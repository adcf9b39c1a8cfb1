/*
 * Fills TalsaLiaBottomSheet's RecyclerView field from a root view the caller passes and sets it to
 * null on unbind, which may run only once.
 */
package com.lormedor.common.talsalia;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormedor.common.R;

public class TalsaLiaBottomSheet_ViewBinding implements Unbinder {
  private TalsaLiaBottomSheet target;

  public TalsaLiaBottomSheet_ViewBinding(TalsaLiaBottomSheet target, View source) {
    this.target = target;

    // Throws if recyclerView is missing or is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TalsaLiaBottomSheet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
