/*
 * Produces an RSA signature over a UTF-8 string with a private key given as Base64Codec text, and
 * returns the signature as Base64Codec text, or null if any step fails.
 */
package net.dornevio.payment_lib_android.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 使用SHA1或SHA256算法进行RSA签名
 */
public class RsaSigner {
    private static final String CHARSET = "UTF-8";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SHA1_SIGN_ALGORITHM = "SHA1WithRSA";
    private static final String SHA256_SIGN_ALGORITHM = "SHA256WithRSA";

    /**
     * 签名
     */
    public static String sign(String reqSignStr, String priKey, boolean isSHA256) {
        try {
            // The decoded key bytes must be a PKCS#8 encoded RSA private key; any other form makes
            // generatePrivate throw, which ends in the null return.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64Codec.decode(priKey));
            KeyFactory keyf = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey privateKey = keyf.generatePrivate(keySpec);

            Signature signature = Signature.getInstance(getSignAlgorithm(isSHA256));
            signature.initSign(privateKey);
            // The text is signed as UTF-8 bytes, so a verifier must use the same encoding of the
            // same string.
            signature.update(reqSignStr.getBytes(CHARSET));

            byte[] signed = signature.sign();
            return Base64Codec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception, so callers must check for null.
        return null;
    }

    /**
     * true selects SHA256WithRSA, false selects SHA1WithRSA.
     */
    private static String getSignAlgorithm(boolean isSHA256) {
        if (isSHA256) {
            return SHA256_SIGN_ALGORITHM;
        } else {
            return SHA1_SIGN_ALGORITHM;
        }
    }
}
