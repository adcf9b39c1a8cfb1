/*
 * ButterKnife binder that fills LauncherActivity's two view fields from a view tree and sets them
 * to null again on unbind.
 */
package com.lormedor.common.launcher;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormedor.common.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  public LauncherActivity_ViewBinding(LauncherActivity target) {
    // With no source given, the window's decor view is the root that is searched.
    this(target, target.getWindow().getDecorView());
  }

  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted field name appears in
    // that error.
    target.mImgLormedorLogo = Utils.findRequiredViewAsType(source, R.id.img_lormedor_logo, "field 'mImgLormedorLogo'", ImageView.class);
    target.mTxtDescription = Utils.findRequiredViewAsType(source, R.id.txt_secondary, "field 'mTxtDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    LauncherActivity target = this.target;
    // Unbinding is one-shot: a second call throws instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgLormedorLogo = null;
    target.mTxtDescription = null;
  }
}
