/*
 * Builds a themed AndroidX AlertDialog around a custom inflated layout and exposes chainable
 * setters that write straight into its bound title, message, image and two buttons. The
 * constructor inflates the layout, lets ButterKnife fill the view fields, then creates the dialog,
 * so every setter works on real views and can run before or after show. The secondary button
 * dismisses the dialog until a caller replaces its listener; the primary button has no listener
 * until setPrimaryOnClick is called.
 */
package com.lormedor.common.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lormedor.common.R;

public class LormedorAlertDialog {
  private AlertDialog mAlertDialog;

  @BindView(R.id.primary_button)
  Button mPrimaryButton;

  @BindView(R.id.secondary_button)
  Button mSecondaryButton;

  @BindView(R.id.msg_text)
  TextView mMsg;

  @BindView(R.id.title_text)
  TextView mTitle;

  @BindView(R.id.main_image)
  ImageView mainImage;

  public LormedorAlertDialog(Context ctx) {

    AlertDialog.Builder dbuilder = new AlertDialog.Builder(ctx, R.style.LormedorRatingDialogTheme);
    LayoutInflater inflater = LayoutInflater.from(ctx);
    // No parent is passed because the dialog window, not a ViewGroup here, ends up hosting this
    // view.
    View rootView = inflater.inflate(R.layout.dialog_alert, null);
    // Must run before any setter or the default listener below, since it fills the view fields
    // those touch.
    ButterKnife.bind(this, rootView);
    dbuilder.setView(rootView);

    mAlertDialog = dbuilder.create();

    // Default behaviour; a later setSecondaryOnClick replaces this listener rather than adding to
    // it.
    setSecondaryOnClick(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  public void dismiss() {
    mAlertDialog.dismiss();
  }

  public LormedorAlertDialog setImage(int img) {
    mainImage.setImageResource(img);
    // Forced visible so an image set here shows even if the layout starts with it hidden.
    mainImage.setVisibility(View.VISIBLE);
    return this;
  }

  public LormedorAlertDialog setMessage(String msg) {
    mMsg.setText(msg);
    return this;
  }

  public LormedorAlertDialog setPrimaryOnClick(View.OnClickListener ocl) {
    mPrimaryButton.setOnClickListener(ocl);
    return this;
  }

  public LormedorAlertDialog setPrimaryText(String msg) {
    mPrimaryButton.setText(msg);
    mPrimaryButton.setVisibility(View.VISIBLE);
    return this;
  }

  public LormedorAlertDialog setSecondaryButtonVisible(boolean visible) {
    if (visible) {
      mSecondaryButton.setVisibility(View.VISIBLE);
    }
    else {
      mSecondaryButton.setVisibility(View.GONE);
    }
    return this;
  }

  public LormedorAlertDialog setSecondaryOnClick(View.OnClickListener ocl) {
    mSecondaryButton.setOnClickListener(ocl);
    return this;
  }

  /**
   * Unlike setPrimaryText, this does not change visibility; use setSecondaryButtonVisible for that.
   */
  public LormedorAlertDialog setSecondaryText(String msg) {
    mSecondaryButton.setText(msg);
    return this;
  }

  public LormedorAlertDialog setTitle(String title) {
    mTitle.setText(title);
    return this;
  }

  public LormedorAlertDialog show() {
    mAlertDialog.show();
    return this;
  }
}
