/*
 * Opens a system chooser so the user can pick an image, then sends the picked image to a crop
 * screen. It gets results by registering itself as the activity-result hook on the listener's
 * theme settings before it starts the chooser. Request code 55431 links the chooser to the crop
 * step, and 55432 marks the end. The hook is cleared and the image file deleted only after the
 * crop returns OK. All lifecycle callbacks are empty.
 */
package app.device

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.lormedor.common.base.activity.TalsaLiaActivityLifecycle
import app.base.AppSessionListener
import com.lormedor.common.activities.CropImageActivity

// Image collector class
class ImagePicker(private val listener: AppSessionListener) : TalsaLiaActivityLifecycle {

  /**
   * Read once at construction; if themeSettings is null at that time, a picked image never reaches
   * the cropper.
   */
  private val activity = listener.themeSettings?.activity
  private val imageFile = listener.context.getFileStreamPath("image")

  /** Launch the image source dialog */
  fun launchImagePicker() {
    val intent =
        Intent()
            .setAction(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile))
    // With no theme settings, nothing is registered or launched.
    listener.themeSettings?.let {
      it.setTalsaLiaOnActivityResult(this)
      it.activity.startActivityForResult(
          Intent.createChooser(intent, "Select an Image"),
          55431
      )
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Results that are not OK, such as a cancel, keep the hook registered and leave the file in
    // place.
    if (resultCode == Activity.RESULT_OK) {
      when (requestCode) {
        // Image chosen: hand it to the cropper
        55431 -> {
          data?.data?.let { uri ->
            activity?.let { CropImageActivity.startCropForResult(it, 55432, uri.toString()) }
          }
        }
        // Cropping finished
        55432 -> {
          listener.themeSettings?.setTalsaLiaOnActivityResult(null)
          imageFile.delete()
        }
      }
    }
  }

  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<out String>,
      grantResults: IntArray
  ) {}

  override fun onActivityStopped(activity: Activity) {}

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

  override fun onActivityDestroyed(activity: Activity) {}

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

  override fun onActivityStarted(activity: Activity) {}

  override fun onActivityResumed(activity: Activity) {}

  override fun onActivityPaused(activity: Activity) {}

  companion object {
    /**
     * Each launch uses a new instance, and that instance becomes the registered result hook.
     */
    fun launch(listener: AppSessionListener) {
      ImagePicker(listener).launchImagePicker()
    }
  }
}
