/*
 * Holds an optional security Provider and SecureRandom for cryptographic calls; the no-argument
 * constructor leaves both null.
 */
package crypto.params;

import java.security.Provider;
import java.security.SecureRandom;

public class CryptoParams {
    private Provider provider;
    private SecureRandom random;

    public CryptoParams() {
        this(null, null);
    }

    public Provider getProvider() {
        return provider;
    }

    public SecureRandom getRandom() {
        SecureRandom random = this.random;
        // Without a stored generator, each call returns a new SecureRandom that is never saved in
        // the field.
        return random == null ? new SecureRandom() : random;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public CryptoParams(Provider provider, SecureRandom random) {
        this.provider = provider;
        this.random = random;
    }
}
