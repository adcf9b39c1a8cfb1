/*
 * Binds the barcode capture activity's views. The required flash switch is stored in the activity
 * and given a checked-change listener that passes the new state to setTorchEnabled. The camera
 * preview is looked up optionally, so it may be null. unbind() clears both activity fields and
 * removes the switch listener, and it throws if called a second time.
 */
package com.lormedor.common.activities.barcode;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormedor.common.R;
import com.lormedor.common.activities.barcode.camera.CameraSourcePreview;

public final class BarcodeCaptureActivity_ViewBinding implements Unbinder {
  private BarcodeCaptureActivity target;

  private View view1396;

  public BarcodeCaptureActivity_ViewBinding(BarcodeCaptureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BarcodeCaptureActivity_ViewBinding(final BarcodeCaptureActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.flashSwitch, "method 'setCameraFlash'");
    // The cast throws if the found view is not a SwitchCompat.
    target.torchSwitch = Utils.castView(view, R.id.flashSwitch, "field 'mFlashSwitch'", SwitchCompat.class);
    view1396 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.setTorchEnabled(isChecked);
      }
    });
    // cameraPreview stays null when the layout has no preview view.
    target.cameraPreview = Utils.findOptionalViewAsType(source, R.id.preview, "field 'mPreview'", CameraSourcePreview.class);
  }

  @Override
  public void unbind() {
    BarcodeCaptureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.torchSwitch = null;
    target.cameraPreview = null;

    ((CompoundButton) view1396).setOnCheckedChangeListener(null);
    view1396 = null;
  }
}
