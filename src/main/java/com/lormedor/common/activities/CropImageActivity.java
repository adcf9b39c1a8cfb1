/*
 * Lets the user crop a picked image to a square and uploads the crop as the account image.
 * onCreate reads the image URI from the launching intent, decodes it, scales it to the screen
 * width and hands it to the crop view. The rotate and save buttons then work on the shared bitmap
 * and targetWidth fields. Saving writes the crop to a cache JPEG, posts it as multipart form data,
 * and finishes with RESULT_OK only on a successful HTTP response; the progress dialog stays up
 * while the upload runs.
 */
package com.lormedor.common.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.canhub.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.lormedor.common.base.activity.LormedorActivity;

import logging.Logger;

import app.ui.binding.CropViewBinding;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CropImageActivity extends LormedorActivity {

    private CropViewBinding binding;
    CropImageView cropView;
    /**
     * Image currently shown in the crop view, already scaled to targetWidth; each rotation
     * replaces it.
     */
    private Bitmap bitmap;
    /**
     * Screen width in pixels, measured once in onCreate, so every rotation rescales the image back
     * to the full screen width.
     */
    private int targetWidth;
    ProgressDialog progressDialog;


    void onRotateClick(View view) {
        rotateImage();
    }

    void onUploadClick(View view) {
        uploadCroppedImage();
    }

    void onCancelClick(View view) {
        finish();
    }

    private void uploadCroppedImage() {
        showProgress();
        Bitmap croppedImage = cropView.getCroppedImage();
        // Crops under 250 on either side are rejected with a toast and the screen stays open;
        // onCreate also sets this as the crop view's minimum result size.
        if (croppedImage.getWidth() >= 250 && croppedImage.getHeight() >= 250) {
            // The crop view keeps a fixed square ratio, so forcing 1000x1000 keeps the shape: a
            // 1200x1200 crop becomes 1000x1000, while an 800x800 crop is sent as is.
            if (croppedImage.getWidth() > 1000) {
                croppedImage = Bitmap.createScaledBitmap(croppedImage, 1000, 1000, false);
            }

            File cacheDir = getCacheDir();
            // The same cache file name is used for every upload, so each save overwrites the
            // previous file.
            File file = new File(cacheDir, "sImage.jpg");
            try {
                file.createNewFile();
            } catch (IOException e) {
                progressDialog.dismiss();
                Logger.log(e);
            }

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } catch (FileNotFoundException e) {
                progressDialog.dismiss();
                Logger.log(e);
                Logger.log(e);
            } catch (IOException e) {
                progressDialog.dismiss();
                Logger.log(e);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        progressDialog.dismiss();
                        Logger.log(e);
                    }
                }
            }

            // The upload sends the cache file written above as the form field "file" with an
            // image/jpeg type.
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            getApp().getApi().accountUpdateImage(part).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, Throwable e) {
                    progressDialog.dismiss();
                    finish();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Non-2xx responses go through onFailure, so the screen closes with no result
                    // set, just as after a network error.
                    if (!response.isSuccessful()) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                    progressDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }

            });
        } else {
            progressDialog.dismiss();
            Toast toast = Toast.makeText(this, "Cropped image is too small. Please choose a larger size.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Turns the image 90 degrees and rescales it. On a 1080-pixel-wide screen, a 1080x720 image
     * becomes 720x1080 and is then scaled by 1.5 to 1080x1620.
     */
    private void rotateImage() {
        Matrix matrix = new Matrix();
        matrix.postRotate(90.0f);
        this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
        Bitmap sbitmap = scaleBitmap(this.bitmap, this.targetWidth);
        this.bitmap = sbitmap;
        this.cropView.setImageBitmap(sbitmap);
    }

    /**
     * Keeps the aspect ratio by deriving the height from the width ratio: a 2160x1440 bitmap with
     * target 1080 gives a factor of 0.5 and a 1080x720 result.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int targetWidth) {
        int width = bitmap.getWidth();
        float scaleFactor = (float) targetWidth / (float) width;
        return Bitmap.createScaledBitmap(bitmap, targetWidth, (int) (bitmap.getHeight() * scaleFactor), false);
    }

    private void showProgress() {
        progressDialog.show();
    }

    public static void startCropForResult(Activity activity, int requestCode, String imageUri) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("imageUriKey", imageUri);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        binding = CropViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        this.cropView = binding.cropView;
        // Square crop with a 250-pixel minimum, matching the size check in uploadCroppedImage.
        this.cropView.setAspectRatio(250, 250);
        this.cropView.setFixedAspectRatio(true);
        this.cropView.setMinCropResultSize(250, 250);

        binding.previewImage.setOnClickListener(this::onCancelClick);
        binding.saveButton.setOnClickListener(this::onUploadClick);
        binding.rotateButton.setOnClickListener(this::onRotateClick);

        // The dialog is built here, before any click listener can call showProgress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Uploading Image");
        progressDialog.setMessage("Please wait");
        progressDialog.setIndeterminate(true);

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is decoded, and the bitmap stays null.
        if (extras != null) {
            Uri parse = Uri.parse(extras.getString("imageUriKey"));

            try {
                InputStream inputStream = getContentResolver().openInputStream(parse);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the image dimensions. It uses up the stream, so a
                // fresh stream is opened below for the full decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();

                this.bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(parse));

                // Scale the image to the screen width
                Display defaultDisplay = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                defaultDisplay.getSize(point);
                this.targetWidth = point.x;

                this.bitmap = scaleBitmap(this.bitmap, this.targetWidth);
                this.cropView.setImageBitmap(this.bitmap);
            } catch (IOException e) {
                // Without the picked image there is nothing to crop: the screen closes with no result.
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity when it is destroyed during
        // an upload.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
