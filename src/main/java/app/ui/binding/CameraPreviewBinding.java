/*
 * Gives typed references to the controls row, toggle switch, status text and camera preview of a
 * layout rooted in a RelativeLayout. inflate creates the tree from LayoutIds.cameraPreviewLayout
 * and passes it to bind. bind resolves the four children in order and throws on the first one it
 * cannot find. The binding object itself only holds the resolved views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.lormedor.common.activities.barcode.camera.CameraSourcePreview;

import app.base.IdResources;
import app.base.LayoutIds;
import app.util.ViewFinder;

public final class CameraPreviewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout controlsLayout;

    @NonNull
    public final SwitchCompat toggleSwitch;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final CameraSourcePreview cameraPreview;

    /**
     * Holds the root view itself, not a child, so it is identical to rootView.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    private CameraPreviewBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout controlsLayout, @NonNull SwitchCompat toggleSwitch, @NonNull TextView statusText, @NonNull CameraSourcePreview cameraPreview, @NonNull RelativeLayout rootLayout) {
        this.rootView = rootView;
        this.controlsLayout = controlsLayout;
        this.toggleSwitch = toggleSwitch;
        this.statusText = statusText;
        this.cameraPreview = cameraPreview;
        this.rootLayout = rootLayout;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CameraPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CameraPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed to inflate only to size the new view; it is attached below only
        // when attachToParent is true, and the value returned is always the inflated root.
        View root = inflater.inflate(LayoutIds.cameraPreviewLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CameraPreviewBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be reported by name.
        int id;
        // Every failed lookup breaks out to the same exit. The id assigned just before that lookup
        // then names the missing view. For example, if the switch is absent, the message names
        // IdResources.cameraSwitch.
        missingId:
        {
            id = IdResources.cameraControls;
            LinearLayout controlsLayout = ViewFinder.findChildViewById(rootView, id);
            if (controlsLayout == null) {
                break missingId;
            }

            id = IdResources.cameraSwitch;
            SwitchCompat toggleSwitch = ViewFinder.findChildViewById(rootView, id);
            if (toggleSwitch == null) {
                break missingId;
            }

            id = IdResources.cameraStatus;
            TextView statusText = ViewFinder.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = IdResources.cameraPreview;
            CameraSourcePreview cameraPreview = ViewFinder.findChildViewById(rootView, id);
            if (cameraPreview == null) {
                break missingId;
            }

            // Runs only after all four lookups succeed, so a root of the wrong type is reported as
            // ClassCastException, not as a missing view.
            RelativeLayout rootLayout = (RelativeLayout) rootView;

            return new CameraPreviewBinding((RelativeLayout) rootView, controlsLayout, toggleSwitch,
                    statusText, cameraPreview, rootLayout);
        }
        // Reached only through a break, so id always holds the last identifier tried.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
