package com.tellaro.net.http;

import com.tellaro.Util.PrefsCipher;

/**
 * Encrypts the names and values of the old prefs table (RcPrefsDB). The same reversible,
 * deterministic cipher as PrefsCipher, with this class's own exceptions.
 */
public class ValueCipher {

    public static class CipherException extends RuntimeException {
        public CipherException(Throwable cause) {
            super(cause);
        }
    }

    public static class CipherDecodeException extends RuntimeException {
        public CipherDecodeException(Throwable cause) {
            super(cause);
        }
    }

    public String encrypt(String key, String text) {
        try {
            return new PrefsCipher().encrypt(key, text);
        } catch (PrefsCipher.EncryptException e) {
            throw new CipherException(e.getCause());
        }
    }

    public String decrypt(String key, String text) {
        try {
            return new PrefsCipher().decrypt(key, text);
        } catch (PrefsCipher.DecryptException e) {
            throw new CipherDecodeException(e.getCause());
        }
    }
}
