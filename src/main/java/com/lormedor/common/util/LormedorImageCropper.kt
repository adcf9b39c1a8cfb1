/*
 * Runs a two-step image flow in which a chooser picks an image and the picked URI is then handed
 * to CropImageActivity. The instance registers itself as the activity's result handler before
 * launching the chooser and receives both results through onActivityResult. After a successful
 * crop it unregisters and deletes its output file. All other lifecycle callbacks do nothing.
 */
package com.lormedor.common.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import com.lormedor.common.RBAppListener
import com.lormedor.common.activities.CropImageActivity
import com.lormedor.common.base.activity.TalsaLiaActivityLifecycle
import com.lormedor.common.base.activity.TalsaliaActivityListener
import java.io.File

/**
 * Request codes that tell the chooser result apart from the crop result in onActivityResult.
 */
private const val SELECT_IMAGE = 55431
private const val CROP_IMAGE = 55432

class LormedorImageCropper(private val rbAppListener: RBAppListener): TalsaLiaActivityLifecycle{

    companion object {
        fun getAndCropImage(rbAppListener: RBAppListener){
            LormedorImageCropper(rbAppListener).selectImage()
        }
    }

    /**
     * Captured at construction; if no activity was available then, a picked image is never sent on
     * to cropping.
     */
    private val activity: AppCompatActivity? = rbAppListener.rbActivityListener?.activity

    /**
     * File named "image" in the app's private files directory; its URI goes out as EXTRA_OUTPUT
     * and the file is deleted once the crop returns.
     */
    private var imageFile: File = rbAppListener.context.getFileStreamPath("image")

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Any result other than RESULT_OK, such as a cancel, is ignored and leaves this instance
        // registered as the result handler.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when(requestCode){
                    SELECT_IMAGE -> {
                        // A chooser result without a data URI is dropped.
                        intent?.data?.let { data ->
                            activity?.let {
                                CropImageActivity.startCropForResult(it, CROP_IMAGE, data.toString())
                            }
                        }
                    }
                    CROP_IMAGE -> {
                        // Unregisters so that later activity results no longer reach this
                        // instance.
                        rbAppListener.rbActivityListener?.setTalsaLiaOnActivityResult(null)
                        imageFile.delete()
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no activity listener is available.
     */
    fun selectImage() {
        Intent().setAction(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile))
                .also { intent ->
                    rbAppListener.rbActivityListener?.let {
                        // Registered before launching, so the chooser's result is routed back to
                        // this instance.
                        it.setTalsaLiaOnActivityResult(this)
                        it.activity.startActivityForResult(Intent.createChooser(intent, "Select an Image"), SELECT_IMAGE)
                    }
                }
    }

}
