package com.lormedor.common.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.c_2;

import com.lormedor.common.R;

/**
 * Fills the alert dialog's view fields from its layout; unbind() may run only once.
 */
public class LormedorAlertDialog_ViewBinding implements Unbinder {
  private LormedorAlertDialog target;

  public LormedorAlertDialog_ViewBinding(LormedorAlertDialog target, View source) {
    this.target = target;

    target.mTitle = c_2.b(source, R.id_2.title_text, "field 'mTitle'", TextView.class);
    target.mPrimaryButton = c_2.b(source, R.id_2.primary_button, "field 'mPrimaryButton'", Button.class);
    target.mMsg = c_2.b(source, R.id_2.msg_text, "field 'mMsg'", TextView.class);
    target.mSecondaryButton = c_2.b(source, R.id_2.secondary_button, "field 'mSecondaryButton'", Button.class);
    target.mainImage = c_2.b(source, R.id_2.main_image, "field 'mainImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    LormedorAlertDialog target = this.target;
    // A second unbind() throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mPrimaryButton = null;
    target.mMsg = null;
    target.mSecondaryButton = null;
    target.mainImage = null;
  }
}
