/*
 * Supplies the RemoteConfigManager through a PerfModule. Each get() asks the module, which calls
 * RemoteConfigManager.getInstance() again, then passes the result to d_2.c with a message about
 * null returns and casts it back.
 */
package perf.di;

import com.google.firebase.perf.config.RemoteConfigManager;
import od.b_2;
import od.d_2;

public final class RemoteConfigManagerFactory implements b_2 {
    private final PerfModule module;

    public RemoteConfigManagerFactory(PerfModule module) {
        this.module = module;
    }

    public static RemoteConfigManagerFactory create(PerfModule module) {
        return new RemoteConfigManagerFactory(module);
    }

    public static RemoteConfigManager proxyProvideRemoteConfigManager(PerfModule module) {
        return (RemoteConfigManager) d_2.c(module.getRemoteConfigManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public RemoteConfigManager get() {
        return proxyProvideRemoteConfigManager(module);
    }
}
