/*
 * Supplies the Store held by a PerfModule. get() passes module.getStore() to d_2.c with a message
 * about null returns and casts the result back.
 */
package perf.di;

import od.b_2;
import od.d_2;
import store.Store;

public final class StoreFactory implements b_2 {
    private final PerfModule module;

    public StoreFactory(PerfModule module) {
        this.module = module;
    }

    public static StoreFactory create(PerfModule module) {
        return new StoreFactory(module);
    }

    public static Store proxyProvideConfigModule(PerfModule module) {
        return (Store) d_2.c(module.getStore(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Store get() {
        return proxyProvideConfigModule(module);
    }
}
