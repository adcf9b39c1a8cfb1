/*
 * Declares what an implementer must expose for the whole session. Most members are getters. Token,
 * color scheme and theme settings have paired setters, region and URL host have setters with no
 * matching getter, and clearSession resets the session.
 */
package app.base;

import android.content.Context;

import com.facebook.CallbackManager;
import com.google.firebase.auth.FirebaseAuth;
import com.lormedor.common.talsalia.interfaces.TalsaLiaAppListener;
import com.lormedor.common.prefs.AppPrefs;
import com.lormedor.common.prefs.VenuePrefs;
import com.lormedor.common.retrofit.LormedorAPI;
import com.lormedor.common.retrofit.data.go.Account;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction;

import app.device.TalsaLiaThemeProvider;
import com.lormedor.common.base.activity.TalsaliaActivityListener;

/**
 * Session-wide access point for sign-in state, identity, platform, API client, preferences and
 * theming, extending TalsaLiaAppListener.
 */
public interface AppSessionListener extends TalsaLiaAppListener
{
    Context getContext();

    boolean isSignedIn();

    String getAppShortName();

    void setRegion ( String region );

    String getAppVersion();

    void setUrlHost ( String urlHost );

    String getToken();

    FirebaseAuth getFirebaseAuth();

    String getBuildNumber();

    String getPlatform();

    void setToken ( String token );

    boolean isOfflineMode();

    Account getAccount();

    LormedorAPI getApi();

    Class getActivityClass();

    TalsaLiaAction getTalsaLiaAction ();

    TalsaLiaThemeProvider getSessionData();

    Number getServiceType();

    VenuePrefs getSettingsPrefs();

    AppPrefs getPrefs();

    CallbackManager getColorScheme();

    void setColorScheme ( CallbackManager colorScheme );

    TalsaliaActivityListener getThemeSettings();

    /**
     * Holds no state of its own and returns whatever getThemeSettings returns, so both names give
     * the same object unless an implementer overrides this default.
     */
    default TalsaliaActivityListener getActivityHost() { return getThemeSettings(); }

    void setThemeSettings(TalsaliaActivityListener settings);

    void clearSession ();
}
