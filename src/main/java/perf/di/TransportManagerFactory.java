/*
 * Supplies the transport Cache, not the storage Cache, from a PerfModule. get() passes
 * module.getTransportManager() to d_2.c with a message about null returns and casts it back.
 */
package perf.di;

import cache.Cache;
import od.b_2;
import od.d_2;

public final class TransportManagerFactory implements b_2 {
    private final PerfModule module;

    public TransportManagerFactory(PerfModule module) {
        this.module = module;
    }

    public static TransportManagerFactory create(PerfModule module) {
        return new TransportManagerFactory(module);
    }

    public static Cache proxyProvideTransportManager(PerfModule module) {
        return (Cache) d_2.c(module.getTransportManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Cache get() {
        return proxyProvideTransportManager(module);
    }
}
