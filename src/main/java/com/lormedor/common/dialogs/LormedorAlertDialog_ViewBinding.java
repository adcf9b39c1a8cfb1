/*
 * ButterKnife binding that ButterKnife.bind uses for LormedorAlertDialog: the constructor looks up
 * the five views in the inflated layout and assigns them to the dialog's fields, and unbind nulls
 * them again.
 */
package com.lormedor.common.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormedor.common.R;

public class LormedorAlertDialog_ViewBinding implements Unbinder {
  private LormedorAlertDialog target;

  public LormedorAlertDialog_ViewBinding(LormedorAlertDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, naming the field in
    // the message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitle'", TextView.class);
    target.mPrimaryButton = Utils.findRequiredViewAsType(source, R.id.primary_button, "field 'mPrimaryButton'", Button.class);
    target.mMsg = Utils.findRequiredViewAsType(source, R.id.msg_text, "field 'mMsg'", TextView.class);
    target.mSecondaryButton = Utils.findRequiredViewAsType(source, R.id.secondary_button, "field 'mSecondaryButton'", Button.class);
    target.mainImage = Utils.findRequiredViewAsType(source, R.id.main_image, "field 'mainImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    LormedorAlertDialog target = this.target;
    // A second unbind call fails here because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mPrimaryButton = null;
    target.mMsg = null;
    target.mSecondaryButton = null;
    target.mainImage = null;
  }
}
