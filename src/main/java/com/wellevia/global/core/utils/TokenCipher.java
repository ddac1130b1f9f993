/*
 * Seals and opens token strings with AES-GCM under one 256-bit key per install. The key is made on
 * first use and kept Base64-encoded in a private SharedPreferences file. key() loads or creates it
 * once and caches it in a static field, so encrypt and decrypt always share it. Each sealed value
 * is Base64 of a fresh 12-byte nonce followed by the ciphertext and its 128-bit tag. Any failure
 * is logged and yields null.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.wellevia.global.base.ApplicationHolder;
import com.wellevia.global.base.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the account tokens kept on the device (AES-GCM with a key made for this install).
 */
public class TokenCipher {
    private static final String PREFS = "wellevia_token_cipher";
    private static final String KEY = "key";
    private static SecretKey sKey;

    /**
     * The method is synchronized so that two first calls cannot each generate and store a
     * different key. If the stored key is lost, a new one is made, and text sealed earlier no
     * longer opens.
     */
    private static synchronized SecretKey key() throws GeneralSecurityException {
        if (sKey == null) {
            SharedPreferences prefs = ApplicationHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY, null);
            if (stored != null) {
                sKey = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            } else {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                sKey = generator.generateKey();
                prefs.edit().putString(KEY, Base64.encodeToString(sKey.getEncoded(), Base64.NO_WRAP)).apply();
            }
        }
        return sKey;
    }

    /**
     * Base64 of the nonce and the sealed text; null stays null.
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            // A fresh random nonce is drawn on every call, because GCM must never reuse a nonce
            // with the same key.
            byte[] nonce = new byte[12];
            new SecureRandom().nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The output is the nonce followed by the sealed bytes, which are the ciphertext plus
            // a 16-byte tag. For example, "abc" gives 3 + 16 = 19 sealed bytes, 31 bytes in all,
            // and 44 Base64 characters.
            byte[] out = new byte[nonce.length + sealed.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            LogUtils.e("TokenCipher encrypt failed", e);
            return null;
        }
    }

    /**
     * The plain token, or null when the text was not sealed with this install's key.
     */
    public static String decrypt(String sealed) {
        if (sealed == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(sealed, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the nonce that encrypt wrote. Input that is not Base64, or is
            // shorter than the nonce, throws IllegalArgumentException, which is caught below.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, 12));
            // A different key or altered bytes fail the tag check with a GeneralSecurityException,
            // so the method returns null rather than garbled text.
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtils.e("TokenCipher decrypt failed", e);
            return null;
        }
    }
}
