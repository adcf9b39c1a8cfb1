/*
 * Adds separate providers for ciphers, MACs and keys on top of CryptoParams. Each getter returns
 * its own provider when set and otherwise falls back to the base getProvider(), which may itself
 * be null.
 */
package crypto.params;

import java.security.Provider;
import java.security.SecureRandom;

public final class ExtendedCryptoParams extends CryptoParams {
    private Provider cipherProvider;
    private Provider macProvider;
    private Provider keyProvider;

    public ExtendedCryptoParams() {
        // With every argument null, each provider getter returns null and getRandom creates a
        // fresh SecureRandom on each call.
        this(null, null, null, null, null);
    }

    public Provider getMacProvider() {
        Provider provider = this.macProvider;
        return provider == null ? getProvider() : provider;
    }

    public Provider getCipherProvider() {
        Provider provider = cipherProvider;
        return provider == null ? getProvider() : provider;
    }

    public Provider getKeyProvider() {
        Provider provider = this.keyProvider;
        return provider == null ? getProvider() : provider;
    }

    public ExtendedCryptoParams(Provider provider, Provider cipherProvider, Provider macProvider, Provider keyProvider, SecureRandom random) {
        super(provider, random);
        this.cipherProvider = cipherProvider;
        this.macProvider = macProvider;
        this.keyProvider = keyProvider;
    }
}
