package app.crypto;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * Checks affine points against a short Weierstrass curve over a prime field.
 */
public abstract class EcPointValidator {

    /***
     *
     * @param ecX elliptic curve x
     * @param ecY elliptic curve y
     * @param spec elliptic curve parameters
     * @return true if the point (x, y) is in the curve, solving y^2 = x^3 + ax + b
     */
    public static boolean isOnCurve(BigInteger ecX, BigInteger ecY,
                                    ECParameterSpec spec) {
        EllipticCurve curve = spec.getCurve();
        BigInteger a = curve.getA();
        BigInteger b = curve.getB();
        // The cast assumes a prime field; a curve over another field type throws
        // ClassCastException here.
        BigInteger p = ((ECFieldFp) curve.getField()).getP();
        // Both sides are reduced mod p before comparison, so unreduced coordinates still compare
        // by residue.
        return ecY.pow(2).mod(p).equals(ecX.pow(3).add(a.multiply(ecX)).add(b).mod
                (p));
    }

    /**
     * Only the curve equation is tested, using the curve in spec rather than the key's own
     * parameters.
     */
    public static boolean isPublicKeyOnCurve(ECPublicKey publicKey,
                                             ECParameterSpec spec) {
        ECPoint point = publicKey.getW();
        return isOnCurve(point.getAffineX(), point.getAffineY(), spec);
    }

}
