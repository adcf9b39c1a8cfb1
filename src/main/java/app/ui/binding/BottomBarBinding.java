/*
 * Gives typed references to the bottom bar, divider, content frame and toolbar of a layout whose
 * root is a ConstraintLayout. inflate creates the tree from LayoutIds.bottomBarLayout, may add it
 * to a parent, and passes it to bind. bind looks the children up in a fixed order and stops at the
 * first one that is absent. The object only holds the views it was given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.roughike.bottombar.BottomBar;

import app.base.IdResources;
import app.base.LayoutIds;
import app.util.ViewFinder;

public final class BottomBarBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final BottomBar bottomBar;

    @NonNull
    public final View divider;

    @NonNull
    public final FrameLayout contentFrame;

    /**
     * Same object as rootView, because bind casts the root itself instead of looking up a child.
     */
    @NonNull
    public final ConstraintLayout coordinatorRoot;

    @NonNull
    public final Toolbar toolbar;

    private BottomBarBinding(@NonNull ConstraintLayout rootView, @NonNull BottomBar bottomBar, @NonNull View divider, @NonNull FrameLayout contentFrame, @NonNull ConstraintLayout coordinatorRoot, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.bottomBar = bottomBar;
        this.divider = divider;
        this.contentFrame = contentFrame;
        this.coordinatorRoot = coordinatorRoot;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, a non-null parent still supplies layout parameters, and inflate
        // returns the new view rather than the parent; attaching is left to addView.
        View root = inflater.inflate(LayoutIds.bottomBarLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BottomBarBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be reported by name.
        int id;
        // A break leaves the block with id still set to the view that was not found, and the code
        // after the block uses it for the message. If every lookup succeeds, the method returns
        // from inside the block instead.
        missingId:
        {
            id = IdResources.bottomBar;
            BottomBar bottomBar = ViewFinder.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            id = IdResources.bottomBarDivider;
            View divider = ViewFinder.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = IdResources.contentFrame;
            FrameLayout contentFrame = ViewFinder.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a ConstraintLayout; it runs only after
            // the first three lookups succeed.
            ConstraintLayout coordinatorRoot = (ConstraintLayout) rootView;

            id = IdResources.toolbar;
            Toolbar toolbar = ViewFinder.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new BottomBarBinding((ConstraintLayout) rootView, bottomBar, divider, contentFrame,
                    coordinatorRoot, toolbar);
        }
        // getResourceName gives the full package:type/entry form, so a missing toolbar is reported
        // by its full identifier rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
