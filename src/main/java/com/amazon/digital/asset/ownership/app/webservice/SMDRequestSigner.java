package com.amazon.digital.asset.ownership.app.webservice;

import android.util.Log;

import com.amazon.digital.asset.ownership.app.util.Utils;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

/**
 * Sets the private key and token to be used when signing requests to the ADP service
 * along with generateSignature method.
 */
public class SMDRequestSigner extends AbstractRequestSigner {

    private static final String TAG = Utils.getTag(SMDRequestSigner.class);

    /**
     * Null until setKey succeeds. While null, Cipher.init throws, the error is logged and
     * generateSignature returns null.
     */
    private PrivateKey decodedKey;

    /**
     * Signs the SHA-256 digest of the data with the private key and returns it Base64 encoded.
     */
    @Override
    protected String generateSignature(String cannonicalData) {
        String encryptedHeaderString = null;
        // Encrypt the digest of data using the user's private key.
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(cannonicalData.getBytes("UTF-8"));
            byte[] digest = md.digest();

            // Output length equals the RSA modulus size, e.g. 256 bytes for a 2048-bit key, which
            // Base64 turns into 344 characters.
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, decodedKey);
            c.update(digest);
            byte[] encryptedHeader = c.doFinal();

            try {
                encryptedHeaderString = new String(Base64.encodeBase64(encryptedHeader), "UTF-8");
            } catch (UnsupportedEncodingException unse) {
                // Base64 output is ASCII, so the default charset yields the same text.
                Log.e(TAG, "Base64 encoder failed to use UTF-8 charset, using default charset.");
                encryptedHeaderString = new String(Base64.encodeBase64(encryptedHeader));
            }
        } catch (Exception e) {
            // Any failure, including an absent or unparsable key, is only logged. The caller gets
            // null and never an exception.
            Log.e(TAG, "Failed to generate signature: " + e);
        }

        return encryptedHeaderString;
    }

    @Override
    public void removeTokenAndKey() {
        super.removeTokenAndKey();
        // Clears the decoded key as well as the token.
        decodedKey = null;
    }

    @Override
    public void setKey(String key) {
        super.setKey(key);
        if (key != null) {
            // Expects Base64 text of a PKCS#8 encoded RSA private key. A null key, or one that
            // fails to decode or parse, leaves any earlier key in place.
            try {
                // Get the private key.
                byte[] nodeKey = Base64.decodeBase64(key.getBytes("UTF-8"));
                PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(nodeKey);
                KeyFactory kf = KeyFactory.getInstance("RSA");
                decodedKey = kf.generatePrivate(privKeySpec);
            } catch (Exception e) {
                Log.e(TAG, "AndroidRequestSigner can't set key: " + e);
            }
        }
    }
}
