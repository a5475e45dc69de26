/*
 * Keeps one RSA public key parsed from Base64 text and encrypts byte arrays with it. loadPublicKey
 * must succeed before getPublicKey returns anything but null. encrypt takes the key as an
 * argument, so the usual call is encrypt(getPublicKey(), data). Each exception carries only a
 * short message, without the underlying cause.
 */
package com.lanmeto.libcommon.utils;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a server public key given as Base64 text (X.509), as Android's "RSA"
 * cipher does it: no padding.
 * Every failure is reported as AnyShareException.
 */
public class RSAEncrypt {
    private Context context;
    private RSAPublicKey publicKey;

    public RSAEncrypt(Context context) {
        this.context = context;
    }

    public void loadPublicKey(String publicKeyStr) throws AnyShareException {
        try {
            byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(buffer));
        } catch (Exception e) {
            // Invalid Base64, a spec the factory rejects, or a non-RSA key all end here, and any
            // earlier publicKey is kept.
            throw new AnyShareException("public key invalid");
        }
    }

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    public byte[] encrypt(RSAPublicKey publicKey, byte[] plainTextData) throws AnyShareException {
        if (publicKey == null) {
            throw new AnyShareException("public key is null");
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Without padding, the input can be at most the modulus length: 256 bytes for a
            // 2048-bit key. Longer input fails. The output is always modulus-length.
            return cipher.doFinal(plainTextData);
        } catch (Exception e) {
            throw new AnyShareException("encrypt failed");
        }
    }
}
