/*
 * Gives callers the CryptoParams to use for cryptographic work.
 */
package crypto.params;

public interface CryptoParamsProvider {
    CryptoParams getParams();
}
