/*
 * Gives typed references to the icon, title, two buttons and subtitle of a layout rooted in a
 * LinearLayout. inflate creates the tree from LayoutIds.headerLayout and passes it to bind. bind
 * resolves the five children in a fixed order and fails on the first absent one. The object only
 * holds the views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.IdResources;
import app.base.LayoutIds;
import app.util.ViewFinder;

public final class HeaderBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final Button firstButton;

    @NonNull
    public final Button secondButton;

    @NonNull
    public final TextView subtitleText;

    private HeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull Button firstButton, @NonNull Button secondButton, @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.subtitleText = subtitleText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // A non-null parent is used here only for layout parameters; attaching is done afterward
        // by addView when attachToParent is true.
        View root = inflater.inflate(LayoutIds.headerLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HeaderBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be reported by name.
        int id;
        // The order of lookups sets which view is reported when several are missing. If both
        // buttons are absent, only headerFirstButton appears in the message, because the search
        // stops there.
        missingId:
        {
            id = IdResources.headerIcon;
            ImageView iconImage = ViewFinder.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = IdResources.headerTitle;
            TextView titleText = ViewFinder.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = IdResources.headerFirstButton;
            Button firstButton = ViewFinder.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = IdResources.headerSecondButton;
            Button secondButton = ViewFinder.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = IdResources.headerSubtitle;
            TextView subtitleText = ViewFinder.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // The root cast happens after every lookup, so a root that is not a LinearLayout
            // throws ClassCastException only once all five children have been found.
            return new HeaderBinding((LinearLayout) rootView, iconImage, titleText, firstButton,
                    secondButton, subtitleText);
        }
        // id is the identifier of the failed lookup, turned into its full resource name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
