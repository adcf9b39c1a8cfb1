/*
 * Supplies the Gateway held by a PerfModule. get() goes through the static proxy method, which
 * passes module.getGateway() to d_2.c together with a message about null returns and casts the
 * result.
 */
package perf.di;

import gateway.Gateway;
import od.b_2;
import od.d_2;

public final class GatewayFactory implements b_2 {
    private final PerfModule module;

    public GatewayFactory(PerfModule module) {
        this.module = module;
    }

    public static GatewayFactory create(PerfModule module) {
        return new GatewayFactory(module);
    }

    public static Gateway proxyProvideNetworkModule(PerfModule module) {
        return (Gateway) d_2.c(module.getGateway(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Gateway get() {
        return proxyProvideNetworkModule(module);
    }
}
