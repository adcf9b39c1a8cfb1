/*
 * Supplies the performance config from a PerfModule. Each get() calls the static proxy, which
 * takes the a_2.g() value from module.getPerfConfig(), passes it to d_2.c with a message about
 * null returns, and casts it back.
 */
package perf.di;

import od.b_2;
import od.d_2;

public final class PerfConfigFactory implements b_2 {
    private final PerfModule module;

    public PerfConfigFactory(PerfModule module) {
        this.module = module;
    }

    public static PerfConfigFactory create(PerfModule module) {
        return new PerfConfigFactory(module);
    }

    public static com.google.firebase.perf.config.a_2 proxyProvidePerfConfig(PerfModule module) {
        return (com.google.firebase.perf.config.a_2) d_2.c(module.getPerfConfig(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public com.google.firebase.perf.config.a_2 get() {
        return proxyProvidePerfConfig(module);
    }
}
