package gateway;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The app's connection to its Firebase services (analytics, messaging, performance), set up once
 * in Application.onCreate before anything uses them.
 */
public final class Gateway {

    private static Gateway instance;

    private final Application application;
    private final FirebaseApp firebaseApp;

    private Gateway(Application application, FirebaseApp firebaseApp) {
        this.application = application;
        this.firebaseApp = firebaseApp;
    }

    /**
     * Initializes the default FirebaseApp from the app's resources. Without a google-services
     * configuration there is no FirebaseApp (null) and the Firebase services stay off.
     */
    public static synchronized Gateway initialize(Application application) {
        if (instance == null) {
            instance = new Gateway(application, FirebaseApp.initializeApp(application));
        }
        return instance;
    }

    public static synchronized Gateway getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Gateway.initialize(Application) was not called");
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public FirebaseApp getFirebaseApp() {
        return firebaseApp;
    }
}
