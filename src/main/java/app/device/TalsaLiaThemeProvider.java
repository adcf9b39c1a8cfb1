package app.device;

import android.app.Activity;

import com.lormedor.common.RBAppListener;
import com.lormedor.common.retrofit.data.ImageUrlCompressed;
import com.lormedor.common.util.Helper;

/**
 * The app's session helper (sessionData): the Helper under the names the session callers use.
 * Keeps the activity that shows the loading dialog, resolves compressed image URLs and ends the
 * session.
 */
public class TalsaLiaThemeProvider extends Helper {

    private Activity activity;

    public TalsaLiaThemeProvider(RBAppListener rbAppListener) {
        super(rbAppListener);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void showLoading(Activity activity) {
        // A null argument keeps the stored activity, but showProgress still receives that null
        // argument, not the stored activity.
        if (activity != null) this.activity = activity;
        showProgress(activity);
    }

    public void hide() {
        hideProgress();
    }

    public void onCallFinished() {
        hideProgress();
    }

    /** The local player has started: the loading shown for the player action is done. */
    public void onPlayerStart() {
        hideProgress();
    }

    /**
     * These three methods are the same getImageUrl call under different names.
     */
    public String buildImageUrl(ImageUrlCompressed compressed, int size) {
        return getImageUrl(compressed, size);
    }

    public String resizeImageUrl(ImageUrlCompressed compressed, int size) {
        return getImageUrl(compressed, size);
    }

    public String resolveImageUrl(ImageUrlCompressed compressed, int size) {
        return getImageUrl(compressed, size);
    }

    public boolean isLoggedIn() {
        return hasAuthToken();
    }

    /** A stored session is valid unless its token is blank or the server's "logout" marker. */
    public boolean isValid() {
        String token = getRbAppListener().getAuthToken();
        // A null token counts as valid; a blank token, or one equal to "logout", counts as
        // invalid.
        return token == null || (!token.trim().isEmpty() && !"logout".equals(token));
    }

    /** Signs out: clears the token, account and caches, then restarts the main activity. */
    public void clear() {
        // The loading dialog is hidden first, so none stays up while the session is being cleared.
        hideProgress();
        userlogout();
    }

    public void onLogout() {
        clear();
    }

    public void onSessionExpired() {
        clear();
    }
}
