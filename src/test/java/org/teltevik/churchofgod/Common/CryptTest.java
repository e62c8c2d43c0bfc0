/*
 * Round-trips sample values through Encrypt with Conf.ENCKEY. It checks AESEncrypt's output by
 * decrypting it separately with the same algorithm and key.
 */
package org.teltevik.churchofgod.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DB values' Encrypt and the login's AESEncrypt. */
@RunWith(RobolectricTestRunner.class)
public class CryptTest {

    @Test
    public void encryptGivesVarcharTextThatDecryptsWithTheSameKeyOnly() {
        Encrypt enc = new Encrypt();
        for (String plain : new String[] { "2026-12-16 07:15:52", "3", "하나님의 교회 ebook", "" }) {
            // getBytes() uses the default charset while Decrypt decodes UTF-8, so the Korean
            // sample round-trips only where the default charset is UTF-8.
            String stored = enc.Encrypt(plain.getBytes(), Conf.ENCKEY);
            assertTrue(stored, stored.matches("[0-9a-f]*"));
            assertEquals(plain, enc.Decrypt(stored.getBytes(), Conf.ENCKEY));
            if (!plain.isEmpty()) {
                assertNotEquals(plain, stored);
                // Adding 1 to the key always changes the low byte used at index 0, so at least the
                // first byte decodes differently.
                assertNotEquals(plain, enc.Decrypt(stored.getBytes(), Conf.ENCKEY + 1));
            }
        }
    }

    @Test
    public void aesEncryptGivesBase64ThatTheAppKeyDecrypts() throws Exception {
        String id = new AESEncrypt().encrypt("member01");
        String pwd = new AESEncrypt().encrypt("비밀번호 1234");
        assertNotEquals(id, pwd);

        Cipher cipher = Cipher.getInstance(Conf.CRYPT_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Conf.CRYPT_KEY.getBytes("UTF-8"), Conf.CRYPT_ALGORITHM));
        // The basic java.util decoder rejects line breaks, so this also shows that NO_WRAP
        // produced one unbroken Base64 line.
        assertEquals("member01", new String(cipher.doFinal(Base64.getDecoder().decode(id)), "UTF-8"));
        assertEquals("비밀번호 1234", new String(cipher.doFinal(Base64.getDecoder().decode(pwd)), "UTF-8"));
    }
}
