/*
 * Checks the request signer and the token cache. The signer returns null until it has both a token
 * and a key. Its header is the Base64 of the SHA-256 digest, encrypted with the RSA private key,
 * of the method, path, GMT stamp, body and token joined by newlines, followed by ':' and the
 * stamp. The cache keeps values per account, keeps an old value when a later fetch lacks it, and
 * never writes values to the log.
 */
package com.amazon.digital.asset.ownership.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.digital.asset.ownership.app.util.MAPTokenCache;
import com.amazon.digital.asset.ownership.app.webservice.SMDRequestSigner;
import com.amazon.identity.auth.device.api.TokenKeys;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SignerAndTokenCacheTest extends AppTestBase {

    @Test
    public void signerEncryptsTheDigestOfTheCanonicalDataWithTheCurrentGmtStamp() throws Exception {
        // A fresh 2048-bit pair each run, so the check depends on no fixed key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        SMDRequestSigner signer = new SMDRequestSigner();
        assertNull(signer.digestHeaderForRequest("GET", "/path", "body"));
        signer.setToken("adp-token");
        // A token alone is not enough to sign.
        assertNull(signer.digestHeaderForRequest("GET", "/path", "body"));

        // getEncoded gives the PKCS#8 form of the private key, passed in as Base64.
        signer.setKey(Base64.encodeBase64String(keys.getPrivate().getEncoded()));
        // A limit of 2 keeps the colons of HH:mm:ss inside the stamp.
        String[] header = signer.digestHeaderForRequest("GET", "/path", "body").split(":", 2);
        String stamp = header[1];
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The stamp must be within a minute of now, so it was taken at signing time in GMT.
        assertTrue(Math.abs(format.parse(stamp).getTime() - System.currentTimeMillis()) < 60000);

        // Decrypting with the public key reverses the private-key PKCS#1 encryption and yields the
        // digest.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPublic());
        byte[] expected = MessageDigest.getInstance("SHA-256")
                .digest(("GET\n/path\n" + stamp + "\nbody\nadp-token").getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(expected, cipher.doFinal(Base64.decodeBase64(header[0])));

        // After removal the signer is back to its unsigned state.
        signer.removeTokenAndKey();
        assertNull(signer.digestHeaderForRequest("GET", "/path", "body"));
    }

    @Test
    public void tokenCacheKeepsWhatTokenManagementGaveAndOutlivesItsErrors() throws Exception {
        // The test sets the values under these per-package keys as system properties, and the
        // cache's fetch returns them.
        String tokenKey = TokenKeys.getAdpTokenKeyForPackage(app.getPackageName());
        String privateKeyKey = TokenKeys.getPrivateKeyKeyForPackage(app.getPackageName());
        System.setProperty(tokenKey, "adp-token");
        System.setProperty(privateKeyKey, "private-key");
        MAPTokenCache cache = new MAPTokenCache(app);
        fetchAll(cache);
        assertEquals("adp-token", cache.getValue("token", account));
        assertEquals("private-key", cache.getValue("key", account));
        // Values are held per account, so another account gets null.
        assertNull(cache.getValue("token", "someone-else"));
        // The values must never appear in any log message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("adp-token") || item.msg.contains("private-key"));
        }

        System.setProperty(tokenKey, "new-adp-token");
        // The new token replaces the old one, while the missing key keeps its earlier value.
        System.clearProperty(privateKeyKey);
        fetchAll(cache);
        assertEquals("new-adp-token", cache.getValue("token", account));
        assertEquals("private-key", cache.getValue("key", account));
    }

    private void fetchAll(MAPTokenCache cache) throws InterruptedException {
        CountDownLatch called = new CountDownLatch(1);
        // The callback fires once when the fetch ends; a false from await fails the test rather
        // than letting it hang.
        cache.fetchAllTokens(account, result -> called.countDown());
        assertTrue(called.await(30, TimeUnit.SECONDS));
    }
}
