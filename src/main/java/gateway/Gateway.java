package gateway;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The app's connection to its Firebase services (analytics, messaging, performance), set up once
 * in Application.onCreate before anything uses them.
 */
public final class Gateway {

    private static Gateway instance;

    private Gateway() {
    }

    /**
     * Initializes the default FirebaseApp from the app's resources. Without a google-services
     * configuration there is no FirebaseApp (null) and the Firebase services stay off.
     */
    public static synchronized Gateway initialize(Application application) {
        // The check runs under the class lock, so FirebaseApp is initialized once even when two
        // threads call; later calls return the same instance.
        if (instance == null) {
            FirebaseApp.initializeApp(application);
            instance = new Gateway();
        }
        return instance;
    }
}
