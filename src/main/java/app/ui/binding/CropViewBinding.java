/*
 * Gives typed references to the crop view, rotate and save buttons, preview image and controls row
 * of a layout rooted in a RelativeLayout. inflate creates the tree from LayoutIds.cropViewLayout
 * and hands it to bind. bind finds the five children in a fixed order and throws, naming the first
 * absent one. The object only holds the views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.canhub.cropper.CropImageView;

import app.base.IdResources;
import app.base.LayoutIds;
import app.util.ViewFinder;

public final class CropViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final CropImageView cropView;

    @NonNull
    public final Button rotateButton;

    @NonNull
    public final Button saveButton;

    @NonNull
    public final ImageView previewImage;

    @NonNull
    public final LinearLayout controlsLayout;

    private CropViewBinding(@NonNull RelativeLayout rootView, @NonNull CropImageView cropView, @NonNull Button rotateButton, @NonNull Button saveButton, @NonNull ImageView previewImage, @NonNull LinearLayout controlsLayout) {
        this.rootView = rootView;
        this.cropView = cropView;
        this.rotateButton = rotateButton;
        this.saveButton = saveButton;
        this.previewImage = previewImage;
        this.controlsLayout = controlsLayout;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CropViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CropViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives layout parameters but is not joined here; addView attaches the root
        // afterward if requested, so bind receives the inflated view either way.
        View root = inflater.inflate(LayoutIds.cropViewLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CropViewBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be reported by name.
        int id;
        // All five views are children of the root, so each one is looked up. The first null result
        // jumps past the return, and the message reports the identifier last stored in id.
        missingId:
        {
            id = IdResources.cropImageView;
            CropImageView cropView = ViewFinder.findChildViewById(rootView, id);
            if (cropView == null) {
                break missingId;
            }

            id = IdResources.cropRotateButton;
            Button rotateButton = ViewFinder.findChildViewById(rootView, id);
            if (rotateButton == null) {
                break missingId;
            }

            id = IdResources.cropSaveButton;
            Button saveButton = ViewFinder.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = IdResources.cropPreviewImage;
            ImageView previewImage = ViewFinder.findChildViewById(rootView, id);
            if (previewImage == null) {
                break missingId;
            }

            id = IdResources.cropControls;
            LinearLayout controlsLayout = ViewFinder.findChildViewById(rootView, id);
            if (controlsLayout == null) {
                break missingId;
            }

            // The root is cast only here, after all lookups pass, so a non-RelativeLayout root
            // surfaces as ClassCastException rather than a missing-view message.
            return new CropViewBinding((RelativeLayout) rootView, cropView, rotateButton, saveButton,
                    previewImage, controlsLayout);
        }
        // For example, a layout without the save button gets through the first two lookups, breaks
        // on the third, and the message names IdResources.cropSaveButton.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
