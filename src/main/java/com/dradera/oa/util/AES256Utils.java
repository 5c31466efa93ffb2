/*
 * Builds a fresh AES/CBC/PKCS5Padding cipher from the fixed key and IV below on every call, with
 * Base64 on the ciphertext side. encrypt turns any failure into an unchecked
 * IllegalStateException, while decrypt hides every failure behind an empty string, so callers must
 * treat an empty result as unreadable input.
 */
package com.dradera.oa.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 text encryption shared with the OA server: UTF-8 text in, Base64 ciphertext out.
 */
public class AES256Utils {
    /**
     * Must stay 32 bytes for AES-256 and match the other side byte for byte.
     */
    private static final byte[] KEY = "dradera-oa-mobile-aes256-key-v01".getBytes(StandardCharsets.UTF_8);
    /**
     * 16 bytes, the block size CBC needs for its IV.
     */
    private static final byte[] IV = "dradera-oa-iv-16".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns an empty string for text that is not this class's ciphertext.
     */
    public static String decrypt(String text) {
        try {
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text.trim(), Base64.DEFAULT));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // A new Cipher each call, since a Cipher keeps state between init and doFinal.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
