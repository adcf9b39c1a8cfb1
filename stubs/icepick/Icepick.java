// Stand-in for Icepick (frankiesardo:icepick 3.x), which Maven Central does not serve here: finds
// the "<Class>$$Icepick" injector of a target (or of its nearest superclass that has one) and runs it.
package icepick;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class Icepick {

    private static final Map<Class<?>, Injector> INJECTORS = new LinkedHashMap<>();
    private static final Injector.Object<Object> NO_OP = new Injector.Object<>();

    public static <T> void saveInstanceState(T target, Bundle state) {
        if (target == null || state == null) return;
        getInjector(target.getClass()).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (target == null || state == null) return;
        getInjector(target.getClass()).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static Injector.Object<Object> getInjector(Class<?> cls) {
        synchronized (INJECTORS) {
            Injector injector = INJECTORS.get(cls);
            if (injector == null) {
                injector = findInjector(cls);
                INJECTORS.put(cls, injector);
            }
            return (Injector.Object<Object>) injector;
        }
    }

    private static Injector findInjector(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) break;
            try {
                Class<?> injectorClass = Class.forName(name + "$$Icepick", true, cls.getClassLoader());
                return (Injector) injectorClass.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // no injector for this class: try its superclass
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create the injector for " + name, e);
            }
        }
        return NO_OP;
    }
}
