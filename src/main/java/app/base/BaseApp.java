/*
 * Serves as the one application object that session code reaches through from(context), so every
 * activity, service and fragment shares one set of session state. The auth token lives in the
 * settings prefs. setToken, setAuthToken and signInWithAuthToken write it there and push it onto a
 * replaying stream. Signing in or receiving the init key fetches the account, saves it and calls
 * onUserIdentified. The API client is created lazily under a lock, and a host named in a response
 * can change its base URL. Listeners, appearance and global storage are plain fields that later
 * setters overwrite, while identity, prefs and helper values come from hooks the subclass
 * supplies.
 */
package app.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.CallbackManager;
import com.google.firebase.auth.FirebaseAuth;
import com.lormedor.common.RBAppListener;
import com.lormedor.common.base.activity.RBTalsaLiaActivityListener;
import com.lormedor.common.base.activity.TalsaliaActivityListener;
import com.lormedor.common.retrofit.API;
import com.lormedor.common.retrofit.LormedorAPI;
import com.lormedor.common.retrofit.data.go.Account;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction;
import com.lormedor.common.talsalia.TalsaLiaAppearance;
import com.lormedor.common.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.device.TalsaLiaThemeProvider;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import logging.Logger;
import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The application object of the app family. It is both session contracts at once
 * ({@link AppSessionListener} for services and server-driven screens, {@link RBAppListener} for
 * activities and fragments), creates the app's {@link LormedorAPI} and holds the session state:
 * auth token, theme/activity host, appearance, global TalsaLia storage.
 * The subclass supplies the app's identity (version, name, flavour, build), prefs and home action.
 */
public abstract class BaseApp extends Application implements AppSessionListener, RBAppListener {

    /** Version of the TalsaLia screen format this client renders (talsalia-version header). */
    private static final String TALSALIA_VERSION = "4";

    /** Checkpoints sent for apps found installed on the device (see scheduleCheckpoints). */
    private static final Map<String, Integer> CHECKPOINT_PACKAGES = new LinkedHashMap<>();

    static {
        // Iteration follows insertion order because this is a LinkedHashMap, so ids are reported
        // in the order of these puts. Each key is a package name that is checked for installation,
        // and each value is the checkpoint id reported for it.
        CHECKPOINT_PACKAGES.put("com.facebook.katana", API.UserCheckpointFacebookAndroidInstalled);
        CHECKPOINT_PACKAGES.put("com.soundcloud.android", API.UserCheckpointSoundCloudAndroidInstalled);
        CHECKPOINT_PACKAGES.put("com.pandora.android", API.UserCheckpointPandoraAndroidInstalled);
        CHECKPOINT_PACKAGES.put("com.clearchannel.iheartradio.controller", API.UserCheckpointIHeartRadioAndroidInstalled);
        CHECKPOINT_PACKAGES.put("com.twitter.android", API.UserCheckpointTwitterAndroidInstalled);
        CHECKPOINT_PACKAGES.put("com.spotify.music", API.UserCheckpointSpotifyAndroidInstalled);
        CHECKPOINT_PACKAGES.put("com.venmo", API.UserCheckpointVenmoAndroidInstalled);
        CHECKPOINT_PACKAGES.put("com.apple.android.music", API.UserCheckpointAppleMusicInstalledAndroid);
        CHECKPOINT_PACKAGES.put("com.instagram.android", API.UserCheckpointInstagramAndroidInstalled);
        CHECKPOINT_PACKAGES.put("com.snapchat.android", API.UserCheckpointSnapchatAndroidInstalled);
    }

    /**
     * Created on the first getApi call and then reused; onAPIChange changes its base URL rather
     * than replacing it.
     */
    private LormedorAPI api;
    private TalsaLiaAppearance talsaLiaAppearance;
    /**
     * Set through setThemeSettings, and also by setRbActivityListener whenever that is given a
     * non-null listener.
     */
    private TalsaliaActivityListener themeSettings;
    private RBTalsaLiaActivityListener rbActivityListener;
    private CallbackManager facebookCallbackManager;
    private String region;
    /**
     * Held only in memory, so a new process starts with it empty; getTalsaLiaStorage returns this
     * same map, and callers read and write it directly.
     */
    private final Map<String, String> talsaLiaStorage = new HashMap<>();
    /**
     * Replays the latest token to each new subscriber; until the first setAuthToken call it holds
     * no value, so subscribers receive nothing before then.
     */
    private final BehaviorSubject<String> authTokenSubject = BehaviorSubject.create();

    /** The app object of any context of this app. */
    public static BaseApp from(Context context) {
        // Throws ClassCastException when the application object is not a BaseApp subclass.
        return (BaseApp) context.getApplicationContext();
    }

    public static BaseApp getInstance(Context context) {
        return from(context);
    }

    public static AppSessionListener getSessionListener(Context context) {
        return from(context);
    }

    /** Analytics and checkpoints run once the signed-in user is known; subclasses add to it. */
    public void onUserIdentified() {
        Logger.logMessage("User identified");
    }

    /**
     * At most every three days, reports which of the known apps are installed as user
     * checkpoints.
     */
    public void scheduleCheckpoints() {
        // Returns at once while prefs say the last check is too recent; the time stored below,
        // after the report, is what opens the next window.
        if (!getPrefs().shouldCheckCheckpoints()) return;
        List<Integer> checkpoints = new ArrayList<>();
        // This id is always sent first, even when none of the listed apps is installed, so a
        // report holding only this id means the check ran and found nothing.
        checkpoints.add(API.UserCheckpointAndroidInstalledAppsChecked);
        for (Map.Entry<String, Integer> entry : CHECKPOINT_PACKAGES.entrySet()) {
            if (getSessionData().hasPackageInstalled(entry.getKey(), getPackageManager())) {
                checkpoints.add(entry.getValue());
            }
        }
        // Example: with two of the listed apps installed, three ids go out: the checked marker,
        // then the two matching ids in map order.
        getApi().addCheckpoints(checkpoints);
        getPrefs().setLastCheckCheckpoints();
    }

    // ---- AppSessionListener -------------------------------------------------------------

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setRegion(String region) {
        this.region = region;
    }

    /** The url_host a response names: later calls go to that API host. */
    @Override
    public void setUrlHost(String urlHost) {
        // Switches only for a non-null value that OkHttp parses as an http or https URL and that
        // differs, ignoring case, from the current API URL. Example: a urlHost equal to the
        // current URL except for letter case leaves the client unchanged, and an unparsable host
        // is ignored.
        if (urlHost != null && HttpUrl.parse(urlHost) != null && !urlHost.equalsIgnoreCase(getApi().getApiUrl())) {
            onAPIChange(urlHost);
        }
    }

    @Override
    public String getToken() {
        return getAuthToken();
    }

    /** The auth token a response carries. */
    @Override
    public void setToken(String authToken) {
        setAuthToken(authToken);
    }

    @Override
    public FirebaseAuth getFirebaseAuth() {
        return FirebaseAuth.getInstance();
    }

    @Override
    public boolean isOfflineMode() {
        // Offline when the connectivity service is missing, when there is no active network, or
        // when the active one is not connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info == null || !info.isConnected();
    }

    @Override
    public Account getAccount() {
        return getPrefs().getAccount();
    }

    @Override
    public synchronized LormedorAPI getApi() {
        // Because getApi is synchronized, two threads calling at once still end up sharing one
        // client.
        if (api == null) {
            api = new LormedorAPI(this);
        }
        return api;
    }

    @Override
    public CallbackManager getColorScheme() {
        return facebookCallbackManager;
    }

    @Override
    public void setColorScheme(CallbackManager callbackManager) {
        facebookCallbackManager = callbackManager;
    }

    @Override
    public TalsaliaActivityListener getThemeSettings() {
        return themeSettings;
    }

    @Override
    public void setThemeSettings(TalsaliaActivityListener settings) {
        themeSettings = settings;
    }

    // ---- TalsaLiaAppListener / TalsaLiaStorageProvider ------------------------------------

    @Override
    public TalsaLiaAppearance getTalsaLiaAppearance() {
        // Built from prefs on first use; setting it to null makes the next call rebuild it.
        if (talsaLiaAppearance == null) {
            talsaLiaAppearance = new TalsaLiaAppearance(getPrefs());
        }
        return talsaLiaAppearance;
    }

    @Override
    public void setTalsaLiaAppearance(TalsaLiaAppearance talsaLiaAppearance) {
        this.talsaLiaAppearance = talsaLiaAppearance;
    }

    @Override
    public String getTalsaliaVersion() {
        return TALSALIA_VERSION;
    }

    /** Global storage (is_global var params and radio groups), kept for the process. */
    @Override
    public Map<String, String> getTalsaLiaStorage() {
        return talsaLiaStorage;
    }

    @Override
    public void storageValChanged(String key) {
        // Changes to global storage are only logged here; nothing else reacts to them.
        Logger.logDebug("Global storage changed: " + key);
    }

    // ---- RBAppListener --------------------------------------------------------------------

    @Override
    public Helper getHelper() {
        return getSessionData();
    }

    @Override
    public boolean isDebug() {
        // Tests the FLAG_DEBUGGABLE bit of the installed app's flags, so the result reflects how
        // the build was made, not a runtime switch.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public LormedorAPI getLormedorAPI() {
        return getApi();
    }

    @Override
    public Observable<String> getAuthTokenObservable() {
        return authTokenSubject;
    }

    /** Kept in the settings prefs (user key); sent as the authKey header. */
    @Override
    public String getAuthToken() {
        return getSettingsPrefs().getUserKey();
    }

    @Override
    public void setAuthToken(String authToken) {
        // A null token removes the stored user key instead of saving null.
        if (authToken == null) {
            getSettingsPrefs().clearUserKey();
        } else {
            getSettingsPrefs().saveUserKey(authToken);
        }
        // Subscribers see an empty string on sign-out because RxJava 2 subjects reject null
        // values.
        authTokenSubject.onNext(authToken != null ? authToken : "");
    }

    @Override
    public RBTalsaLiaActivityListener getRbActivityListener() {
        return rbActivityListener;
    }

    @Override
    public void setRbActivityListener(RBTalsaLiaActivityListener listener) {
        rbActivityListener = listener;
        // A non-null listener also becomes the theme settings; passing null clears only this
        // listener and keeps the previous theme settings.
        if (listener != null) themeSettings = listener;
    }

    @Override
    public void startMainActivity() {
        Intent intent = new Intent(this, getMainActivityClass());
        // The activity is started from the application context, which has no task of its own, so a
        // new task is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** Loads the account of the current token, stores it and tells the app who the user is. */
    @Override
    public void updateLormedorUser() {
        getApi().getAccount().enqueue(new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                // Only a successful response with a body counts; any other response is dropped
                // silently, and onUserIdentified is not called.
                if (response.isSuccessful() && response.body() != null) {
                    // The account is saved before onUserIdentified runs, so code it triggers
                    // already sees the account through getAccount.
                    getPrefs().saveAccount(response.body());
                    onUserIdentified();
                }
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                // Network and parse failures are only logged, and no retry is made.
                Logger.logWarning(t);
            }
        });
    }

    @Override
    public boolean getHasUser() {
        return getSessionData().hasUser();
    }

    @Override
    public CallbackManager getFacebookCallbackManager() {
        return facebookCallbackManager;
    }

    @Override
    public void setFacebookCallbackManager(CallbackManager callbackManager) {
        facebookCallbackManager = callbackManager;
    }

    @Override
    public Number getLinkedServicesType() {
        return getServiceType();
    }

    @Override
    public void signInWithAuthToken(String token) {
        // The token is stored first so that the account lookup which follows runs for this token.
        setAuthToken(token);
        updateLormedorUser();
    }

    @Override
    public void onAPIChange(String apiName) {
        // Keeps the same client object and changes only its base URL.
        getApi().setApiUrl(apiName);
    }

    @Override
    public void restartMainActivity() {
        clearSession();
    }

    @Override
    public TalsaLiaAction getInitAction() {
        return getTalsaLiaAction();
    }

    @Override
    public void onInitAuthKeyReceived() {
        // Runs the same account fetch as sign-in, without changing the stored token.
        updateLormedorUser();
    }

    @Override
    public String getPublishableStripeAPIKey() {
        return null;
    }

    @Override
    public String getAppId() {
        return getPackageName();
    }

    @Override
    public String getAppName() {
        return getAppShortName();
    }

    @Override
    public String getAppFlavor() {
        return getPlatform();
    }

    @Override
    public String getAppBuild() {
        return getBuildNumber();
    }

    // ---- names other callers use for the same things ---------------------------------------

    public TalsaLiaThemeProvider getTalsaLiaThemeProvider() {
        // These three getters are interchangeable: each returns the subclass's session helper.
        return getSessionData();
    }

    public TalsaLiaThemeProvider getThemeProvider() {
        return getSessionData();
    }

    public TalsaLiaThemeProvider themeProvider() {
        return getSessionData();
    }

    public Class launchActivityClass() {
        return getActivityClass();
    }

    /** User agent of the app's media requests. */
    public String getAgent() {
        // Example: an app name of Demo and a version of 2.1 give Demo/2.1 (Android).
        return getAppName() + "/" + getAppVersion() + " (Android)";
    }
}
