// Stand-in for BlurView (com.eightbitlab:blurview): the view the loading dialog lays out behind its logo; nothing calls its blur setup, so it is a plain container.
package eightbitlab.com.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
