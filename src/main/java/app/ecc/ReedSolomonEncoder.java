package app.ecc;

import java.util.ArrayList;
import java.util.List;

/**
 * Appends Reed-Solomon check symbols over the given GaloisField, keeping generator polynomials
 * between calls.
 */
public final class ReedSolomonEncoder {
    private final GaloisField field;
    private final List generators;

    public ReedSolomonEncoder(GaloisField field) {
        this.field = field;
        generators = new ArrayList<>();
        // Degree 0 generator is the constant 1, so the list is never empty and the last entry can
        // always be extended.
        generators.add(new GfPolynomial(field, new int[]{1}));
    }

    // Builds and caches generator polynomials up to the requested degree.
    private GfPolynomial getGenerator(int degree) {
        if (degree >= generators.size()) {
            GfPolynomial lastGenerator =
                    (GfPolynomial) generators.get(generators.size() - 1);
            // Generator of degree d is generator d-1 times (x + alpha^(d-1+base)); e.g. with base
            // 0, degree 2 is (x+1)(x+alpha).
            for (int d = generators.size(); d <= degree; d++) {
                GfPolynomial nextGenerator = lastGenerator.multiply(new GfPolynomial(field,
                        new int[]{1, field.exp(d - 1 + field.getGeneratorBase())}));
                generators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }
        return ((GfPolynomial) generators.get(degree));
    }

    /**
     * Fills the last ecBytes entries of toEncode with error correction symbols.
     *
     * @param toEncode data symbols followed by room for the correction symbols
     * @param ecBytes  number of correction symbols, must be > 0
     * @throws IllegalArgumentException if ecBytes is 0 or no data symbols remain
     */
    public void encode(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        int dataBytes = toEncode.length - ecBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        GfPolynomial generator = getGenerator(ecBytes);
        int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
        GfPolynomial info = new GfPolynomial(field, infoCoefficients);
        // Shifts data up by ecBytes places so the remainder fills exactly the low ecBytes
        // coefficients.
        info = info.multiplyByMonomial(ecBytes, 1);
        GfPolynomial[] divBy = info.divide(generator);
        int[] remainder = divBy[1].getCoefficients();
        // The remainder drops leading zero terms, so it can be shorter than ecBytes; e.g. ecBytes
        // 4 and a 3-term remainder gives one padding zero.
        int numZeroCoefficients = ecBytes - remainder.length;
        for (int i = 0; i < numZeroCoefficients; i++) {
            toEncode[dataBytes + i] = 0;
        }
        System.arraycopy(remainder, 0, toEncode, dataBytes + numZeroCoefficients,
                remainder.length);
    }
}
