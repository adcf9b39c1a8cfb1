/*
 * Supplies the SessionManager through a PerfModule. Each get() asks the module, which calls
 * SessionManager.getInstance() again, then passes the result to d_2.c with a message about null
 * returns and casts it back.
 */
package perf.di;

import com.google.firebase.perf.session.SessionManager;
import od.b_2;
import od.d_2;

public final class SessionManagerFactory implements b_2 {
    private final PerfModule module;

    public SessionManagerFactory(PerfModule module) {
        this.module = module;
    }

    public static SessionManagerFactory create(PerfModule module) {
        return new SessionManagerFactory(module);
    }

    public static SessionManager proxyProvideSessionManager(PerfModule module) {
        return (SessionManager) d_2.c(module.getSessionManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SessionManager get() {
        return proxyProvideSessionManager(module);
    }
}
