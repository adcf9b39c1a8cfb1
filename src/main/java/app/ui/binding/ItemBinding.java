/*
 * Gives typed references to the icon and custom text view of a layout rooted in a LinearLayout,
 * and exposes that root a second time as contentLayout. Only the three-argument inflate exists, so
 * callers always state a parent and whether to attach to it. bind resolves the two children and
 * fails on the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lormedor.common.views.TalsaLiaTextView;

import app.base.IdResources;
import app.base.LayoutIds;
import app.util.ViewFinder;

public final class ItemBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TalsaLiaTextView textView;

    private ItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout, @NonNull ImageView iconImage, @NonNull TalsaLiaTextView textView) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.iconImage = iconImage;
        this.textView = textView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout parameters; the row is attached by addView only when
        // asked.
        View root = inflater.inflate(LayoutIds.itemLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be reported by name.
        int id;
        missingId:
        {
            // This cast comes before any lookup, so a root of the wrong type throws
            // ClassCastException before any missing-child check. The result is the root itself, so
            // contentLayout and rootView are the same object.
            LinearLayout contentLayout = (LinearLayout) rootView;

            id = IdResources.itemIcon;
            ImageView iconImage = ViewFinder.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            // The lookup is typed as TalsaLiaTextView, so a view with this id but of another type
            // would fail at this assignment rather than returning null.
            id = IdResources.itemText;
            TalsaLiaTextView textView = ViewFinder.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            return new ItemBinding((LinearLayout) rootView, contentLayout, iconImage, textView);
        }
        // Reached only after a break, with id naming the icon or the text view, whichever was
        // looked up last.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
