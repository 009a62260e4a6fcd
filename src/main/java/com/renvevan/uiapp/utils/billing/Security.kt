/*
 * verifyPurchase decodes the base64 key and builds an RSA public key from it, then checks the
 * signature over the raw data; the two private helpers carry out those steps.
 */
package com.renvevan.uiapp.utils.billing

import android.text.TextUtils
import android.util.Base64
import android.util.Log

import java.io.IOException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's signature against the app's public key. With no key, or any failure,
 * the purchase is refused.
 */
class Security {
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Any empty argument ends the check before any decoding is tried.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.")
            return false
        }
        // Bad base64, a malformed key and a badly formed signature all throw and land in the
        // catch.
        return try {
            verify(generatePublicKey(base64PublicKey), signedData, signature)
        } catch (e: Exception) {
            Log.w(TAG, "Purchase verification failed: " + e.message)
            false
        }
    }

    // base64 X.509 key -> RSA public key
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
        // The key must be X.509 SubjectPublicKeyInfo encoded, as X509EncodedKeySpec expects.
        return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(X509EncodedKeySpec(decodedKey))
    }

    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        val signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM)
        signatureAlgorithm.initVerify(publicKey)
        // toByteArray uses UTF-8, so the data must be the exact string that was signed.
        signatureAlgorithm.update(signedData.toByteArray())
        // A mismatch gives false rather than an exception.
        return signatureAlgorithm.verify(signatureBytes)
    }

    companion object {
        private const val TAG = "BillingSecurity"
        private const val KEY_FACTORY_ALGORITHM = "RSA"
        private const val SIGNATURE_ALGORITHM = "SHA1withRSA"
    }
}
