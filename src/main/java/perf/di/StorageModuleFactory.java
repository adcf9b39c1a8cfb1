/*
 * Supplies the storage Cache, not the transport Cache, from a PerfModule. get() passes the stored
 * value to d_2.c with a message about null returns and casts it back.
 */
package perf.di;

import cache.Cache;
import od.b_2;
import od.d_2;

public final class StorageModuleFactory implements b_2 {
    private final PerfModule module;

    public StorageModuleFactory(PerfModule module) {
        this.module = module;
    }

    public static StorageModuleFactory create(PerfModule module) {
        return new StorageModuleFactory(module);
    }

    public static Cache proxyProvideStorageModule(PerfModule module) {
        return (Cache) d_2.c(module.getStorageModule(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Cache get() {
        return proxyProvideStorageModule(module);
    }
}
