/*
 * Binds the crop activity's views from a root view. It looks up the crop view and three buttons,
 * stores the crop view in the activity, and attaches debounced click listeners to the buttons.
 * These listeners forward to the activity's rotate, upload and cancel handlers. The button views
 * are kept in fields so that unbind() can detach their listeners.
 */
package com.lormedor.common.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lormedor.common.R;
import com.canhub.cropper.CropImageView;

public class CropImageActivity_ViewBinding implements Unbinder {
  private CropImageActivity target;

  private View view12ba;

  private View view12b9;

  private View view12b8;

  public CropImageActivity_ViewBinding(CropImageActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set on the activity.
    // Each required lookup throws if its view is missing.
    this(target, target.getWindow().getDecorView());
  }

  public CropImageActivity_ViewBinding(final CropImageActivity target, View source) {
    this.target = target;

    View view;
    target.cropView = Utils.findRequiredViewAsType(source, R.id.CropImageView, "field 'mCropImageView'", CropImageView.class);
    view = Utils.findRequiredView(source, R.id.btnRotateImage, "method 'onRotateClick'");
    view12ba = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRotateClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDoneCropping, "method 'onDoneClick'");
    view12b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUploadClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    view12b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CropImageActivity target = this.target;
    // A second unbind() throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropView = null;

    view12ba.setOnClickListener(null);
    view12ba = null;
    view12b9.setOnClickListener(null);
    view12b9 = null;
    view12b8.setOnClickListener(null);
    view12b8 = null;
  }
}
