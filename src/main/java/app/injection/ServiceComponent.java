/*
 * Builds a ServiceResult from a ServiceModule. Builder holds the module, build checks it and
 * constructs the component, and the constructor asks each factory for a Source before composing
 * the result source from seven of them. Callers reach the result only through resolve, which reads
 * from that composed source.
 */
package app.injection;

import app.di.CachedSource;
import app.di.Checks;
import app.inject.Source;
import app.modules.CacheFactory;
import app.modules.ConfigFactory;
import app.modules.ContextFactory;
import app.modules.DispatcherFactory;
import app.modules.RepositoryFactory;
import app.modules.ServiceFactory;
import app.modules.ServiceModule;
import app.modules.SessionFactory;
import app.service.ServiceResult;
import app.service.ServiceResultFactory;

public final class ServiceComponent implements ServiceComponentContract {
    /**
     * Assigned once, in initialize, and not reassigned afterwards; the first seven are kept only
     * so they can be passed to ServiceResultFactory.
     */
    private Source contextProvider,
            dispatcherProvider,
            repositoryProvider,
            serviceProvider,
            cacheProvider,
            configProvider,
            sessionProvider,
            resultProvider;

    private ServiceComponent(ServiceModule module) {
        this.initialize(module);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ServiceResult resolve() {
        // Calls get on the stored source on every resolve and casts the untyped value, so a value
        // of another type raises ClassCastException here.
        return (ServiceResult) this.resultProvider.get();
    }

    private void initialize(ServiceModule module) {
        this.contextProvider = ContextFactory.create(module);
        this.dispatcherProvider = DispatcherFactory.create(module);
        this.repositoryProvider = RepositoryFactory.create(module);
        this.serviceProvider = ServiceFactory.create(module);
        this.cacheProvider = CacheFactory.create(module);
        this.configProvider = ConfigFactory.create(module);
        this.sessionProvider = SessionFactory.create(module);
        // Must come after the seven assignments above because it reads those fields; moving it
        // earlier would hand nulls to the result factory.
        this.resultProvider =
                CachedSource.cache(
                        ServiceResultFactory.create(
                                this.contextProvider,
                                this.dispatcherProvider,
                                this.repositoryProvider,
                                this.serviceProvider,
                                this.cacheProvider,
                                this.configProvider,
                                this.sessionProvider));
    }

    public static final class Builder {
        private ServiceModule module;

        public ServiceComponentContract build() {
            // The stored module and its class go to checkRequired before any factory runs, so
            // build without a prior setModule stops here.
            Checks.checkRequired(module, (Class<ServiceModule>) ServiceModule.class);
            return new ServiceComponent(module);
        }

        public Builder setModule(ServiceModule module) {
            // Stores the value returned by checkNotNull, cast back to ServiceModule, and returns
            // this so the call can be chained into build.
            this.module = (ServiceModule) Checks.checkNotNull(module);
            return this;
        }

        private Builder() {}
    }
}
