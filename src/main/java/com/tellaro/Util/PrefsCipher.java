package com.tellaro.Util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts preference names and values before PrefsStore stores them in Prefs.db.
 * <p>
 * AES with a key derived from the given key string (SHA-256, first 16 bytes). The same text and
 * key always give the same output, so a name can be looked up by its encrypted form, and the
 * output is Base64, safe inside an SQL string literal.
 */
public class PrefsCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static class EncryptException extends RuntimeException {
        public EncryptException(Throwable cause) {
            super(cause);
        }
    }

    public static class DecryptException extends RuntimeException {
        public DecryptException(Throwable cause) {
            super(cause);
        }
    }

    public String encrypt(String key, String text) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new EncryptException(e);
        }
    }

    public String decrypt(String key, String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            throw new DecryptException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"));
        return cipher;
    }
}
