/*
 * ButterKnife binding for LormedorMessageDialogFragment: it assigns the message text view and
 * dialog layout to the fragment's fields and attaches click listeners to the dialog layout and the
 * cancel image, both of which call onCancelClick. unbind nulls the fields and detaches both
 * listeners; the bound views are kept in their own fields so unbind can reach them.
 */
package com.lormedor.common.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lormedor.common.R;
import com.lormedor.common.views.TalsaLiaTextView;

public class LormedorMessageDialogFragment_ViewBinding implements Unbinder {
  private LormedorMessageDialogFragment target;

  private View mDialogView;

  private View mCancelView;

  public LormedorMessageDialogFragment_ViewBinding(final LormedorMessageDialogFragment target, View source) {
    this.target = target;

    // Optional lookup, so the field is left null instead of throwing when the layout has no such
    // id.
    target.mTxtMessage = Utils.findOptionalViewAsType(source, R.id.txt_primary,
        "field 'mTxtMessage'", TalsaLiaTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.dialog, "field 'mDialog' and method 'onCancelClick'");
    target.mDialog = Utils.castView(view, R.id.dialog,
        "field 'mDialog'", LinearLayout.class);
    mDialogView = view;
    // The debouncing listener ignores further clicks until the main thread has run again after the
    // first, so a quick double tap dismisses only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_cancel, "method 'onCancelClick'");
    mCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    LormedorMessageDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtMessage = null;
    target.mDialog = null;

    mDialogView.setOnClickListener(null);
    mDialogView = null;
    mCancelView.setOnClickListener(null);
    mCancelView = null;
  }
}
