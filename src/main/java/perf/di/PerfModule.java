/*
 * Acts as the source of dependencies for the perf.di factories. The four values given to the
 * constructor are returned exactly as stored, while the perf config, RemoteConfigManager and
 * SessionManager are fetched from static accessors on every call. The getters are package-private,
 * so only code in perf.di can reach them.
 */
package perf.di;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import cache.Cache;
import gateway.Gateway;
import store.Store;

public class PerfModule {
    private final Gateway networkModule;
    private final Store configModule;
    private final Cache storageModule;
    private final Cache transportManager;

    public PerfModule(Gateway networkModule, Store configModule, Cache storageModule, Cache transportManager) {
        this.networkModule = networkModule;
        this.configModule = configModule;
        this.storageModule = storageModule;
        this.transportManager = transportManager;
    }

    com.google.firebase.perf.config.a_2 getPerfConfig() {
        return com.google.firebase.perf.config.a_2.g();
    }

    Gateway getGateway() {
        return networkModule;
    }

    Store getStore() {
        return configModule;
    }

    /**
     * storageModule and transportManager are both of type Cache, so a factory that calls the wrong
     * getter still compiles.
     */
    Cache getStorageModule() {
        return storageModule;
    }

    RemoteConfigManager getRemoteConfigManager() {
        return RemoteConfigManager.getInstance();
    }

    SessionManager getSessionManager() {
        return SessionManager.getInstance();
    }

    Cache getTransportManager() {
        return transportManager;
    }
}
