/*
 * ButterKnife binding for RBSpinningDialog that fills its logo and blur view fields from the
 * inflated layout and nulls them in unbind; each required lookup throws if its id is missing, and
 * a second unbind throws because the target is already cleared.
 */
package com.lormedor.common.dialogs;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormedor.common.R;

import eightbitlab.com.blurview.BlurView;

public class RBSpinningDialog_ViewBinding implements Unbinder {
  private RBSpinningDialog target;

  public RBSpinningDialog_ViewBinding(RBSpinningDialog target, View source) {
    this.target = target;

    target.mImgLormedorLogo = Utils.findRequiredViewAsType(source, R.id.img_lormedor_logo, "field 'mImgLormedorLogo'",
        ImageView.class);
    target.mBlurView = Utils.findRequiredViewAsType(source, R.id.blurView, "field 'mBlurView'",
        BlurView.class);
  }

  @Override
  public void unbind() {
    RBSpinningDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgLormedorLogo = null;
    target.mBlurView = null;
  }
}
