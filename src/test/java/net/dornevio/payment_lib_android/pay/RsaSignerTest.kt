/*
 * Signs a fixed string with a fresh RSA key in both digest modes and verifies each signature with
 * the JDK. It then checks that a key RsaSigner can't use yields null.
 */
package net.dornevio.payment_lib_android.pay

import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

class RsaSignerTest {
    @Test
    fun signatureVerifiesWithThePublicKeyAndBadKeyGivesNull() {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        // encoded gives the private key in PKCS#8 form, base64-encoded as RsaSigner takes it.
        val privateKey = Base64.getEncoder().encodeToString(keys.private.encoded)
        // isSHA256 false is expected to mean SHA1withRSA.
        for ((isSHA256, algorithm) in listOf(false to "SHA1withRSA", true to "SHA256withRSA")) {
            val signature = RsaSigner.sign("amount=1.00&order=7", privateKey, isSHA256)
            val verifier = Signature.getInstance(algorithm)
            verifier.initVerify(keys.public)
            verifier.update("amount=1.00&order=7".toByteArray())
            assertTrue(algorithm, verifier.verify(Base64.getDecoder().decode(signature)))
        }
        assertNull(RsaSigner.sign("amount=1.00", "bm90IGEga2V5", true))
    }
}
