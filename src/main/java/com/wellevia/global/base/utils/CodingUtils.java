package com.wellevia.global.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class CodingUtils {

    /**
     * Base64 of the UTF-8 text, the form the account server takes such values in.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The text of Base64 made by encode.
     */
    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * The text encrypted with the server's RSA public key (X.509, Base64), in Base64; only the
     * server can read it.
     */
    public static String encrypt(String text, String publicKey) {
        try {
            java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA").generatePublic(
                    new java.security.spec.X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("cannot encrypt with the server's key", e);
        }
    }
}
