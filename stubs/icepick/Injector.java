// Stand-in for Icepick's Injector (frankiesardo:icepick 3.x), not served here.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.Map;

public class Injector {

    /** Base of the generated "<Class>$$Icepick" injectors; the base saves and restores nothing. */
    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    /** Reads and writes the saved fields under keys prefixed with the injector's name. */
    public static class Helper {
        private final String baseKey;
        private final Map<String, ?> bundlers;

        public Helper(String baseKey, Map<String, ?> bundlers) {
            this.baseKey = baseKey;
            this.bundlers = bundlers;
        }

        @SuppressWarnings("unchecked")
        public <T extends Parcelable> T getParcelable(Bundle state, String key) {
            return (T) state.getParcelable(baseKey + key);
        }

        public void putParcelable(Bundle state, String key, Parcelable x) {
            state.putParcelable(baseKey + key, x);
        }
    }
}
