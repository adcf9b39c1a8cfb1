/*
 * Full-screen loading overlay that spins a logo image without end while shown. onCreateDialog
 * switches the dialog to a frameless translucent fullscreen style before the base dialog is built,
 * onCreateView inflates the layout and binds the blur view and logo, and onViewCreated starts the
 * rotation once those views exist.
 */
package com.lormedor.common.dialogs;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lormedor.common.R;
import com.lormedor.common.base.dialog.LormedorDialogFragment;

import eightbitlab.com.blurview.BlurView;

import androidx.lifecycle.viewmodel.CreationExtras;

public class RBSpinningDialog extends LormedorDialogFragment {

  @BindView(R.id.blurView)
  BlurView mBlurView;

  @BindView(R.id.img_lormedor_logo)
  ImageView mImgLormedorLogo;

  public static RBSpinningDialog newInstance() {
    return new RBSpinningDialog();
  }

  private void rotateLormedorLogo() {
    // Pivot is half the view's own width and height, so the logo turns about its centre.
    Animation spinAnimation =
        new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    spinAnimation.setRepeatCount(Animation.INFINITE);
    // One full turn per 800 ms, a steady 0.45 degrees per millisecond given the linear
    // interpolator below, with no easing pause between repeats.
    spinAnimation.setDuration(800);
    spinAnimation.setInterpolator(new LinearInterpolator());

    mImgLormedorLogo.startAnimation(spinAnimation);
  }

  @Override
  public CreationExtras getDefaultViewModelCreationExtras() {
    return super.getDefaultViewModelCreationExtras();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Frameless dialog with a translucent fullscreen theme
    setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

    // setStyle only affects a dialog created after it is called, so it has to come before this
    // call.
    return super.onCreateDialog(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.dialog_rb_loading, container, false);
    ButterKnife.bind(this, v);
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Window window = getDialog().getWindow();
    View decorView = window.getDecorView();

    View windowContentView = decorView.findViewById(android.R.id.content);
    final Drawable windowBackground = decorView.getBackground();

    rotateLormedorLogo();
  }
}
