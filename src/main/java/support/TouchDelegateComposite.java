package support;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * A TouchDelegate for one parent view that hands each touch to several child delegates, one per
 * child view id, so more than one child can have an enlarged hit area.
 */
public class TouchDelegateComposite extends TouchDelegate {
    private final SparseArray<TouchDelegate> delegates = new SparseArray<>();

    public TouchDelegateComposite(View view) {
        // With an empty Rect the base class never claims a touch itself; all the work happens in
        // onTouchEvent.
        super(new Rect(), view);
    }

    /** Adds or replaces the delegate registered for that view id. */
    public void addDelegate(int id, TouchDelegate delegate) {
        if (delegate != null) {
            delegates.put(id, delegate);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        float x = event.getX();
        float y = event.getY();
        for (int i = 0; i < delegates.size(); i++) {
            // each delegate may offset the event, so every one starts from the original location
            event.setLocation(x, y);
            // Every delegate must see the event even after one has handled it, so its call stays
            // on the left of ||.
            handled = delegates.valueAt(i).onTouchEvent(event) || handled;
        }
        // Restores the original coordinates for the parent's own handling after the delegates ran.
        event.setLocation(x, y);
        return handled;
    }
}
