/*
 * Encrypts and decrypts strings with AES. encode encrypts a string and returns the result as
 * Base64 text, and decode reverses that. Each call derives a 128-bit key by hashing the stored key
 * string with SHA-1 and keeping the first 16 bytes, so decode only recovers text that encode
 * produced with the same key string. When the AES128 flag is false, both methods return their
 * input unchanged. On any exception, both report it through IRIS_ParseStr.error_to_server and
 * return null.
 */
package com.brilatra.IRIS.AES128;

import com.brilatra.IRIS.IRIS_ParseStr;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class IRIS_AES128 {

    /**
     * Switch for both directions; when false, encode and decode pass their input through
     * untouched.
     */
    private static final Boolean AES128 = true;
    /**
     * Read once in the constructor; every encrypt or decrypt call rehashes it into the actual AES
     * key.
     */
    private String aes_key;

    public IRIS_AES128()
    {
        aes_key = getkey();
    }

    public String encode(String myString){
        if (!AES128) return myString;
        try {
            return AES_Encryption(myString, aes_key);
        } catch (Exception e) {
            IRIS_ParseStr.error_to_server(getClass().toString() + " / " + e.toString());
            // Callers must treat null as the failure result, since the exception itself is not
            // rethrown.
            return null;
        }
    }

    public String decode(String myString){
        if (!AES128) return myString;
        try {
            return AES_Decryption(myString, aes_key);
        } catch (Exception e) {
            IRIS_ParseStr.error_to_server(getClass().toString() + " / " + e.toString());
            return null;
        }
    }

    private String AES_Encryption(String plain_text, String keystr) throws Exception {
        MessageDigest digester = MessageDigest.getInstance("SHA-1");
        // The key string is hashed as UTF-8 bytes, so the derived key does not depend on the
        // platform charset.
        byte[] bytes = keystr.getBytes("UTF-8");
        digester.update(bytes, 0, bytes.length);
        // AES-128 key: first 16 bytes of the SHA-1 digest
        byte[] key = new byte[16];
        System.arraycopy(digester.digest(), 0, key, 0, 16);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        // The object is intialized to Encrypt_mode (encryption)
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        // getBytes() with no argument uses the platform default charset, and AES_Decryption's new
        // String does too, so a round trip matches only under the same default.
        byte[] encrypted = cipher.doFinal(plain_text.getBytes());

        // Ciphertext is raw bytes, so it is Base64-encoded to travel as a String; AES_Decryption
        // expects exactly this form.
        return Base64.encodeBytes(encrypted);
    }

    private String AES_Decryption(String decodetxt, String keystr) throws Exception {
        MessageDigest digester = MessageDigest.getInstance("SHA-1");
        byte[] bytes = keystr.getBytes("UTF-8");
        digester.update(bytes, 0, bytes.length);
        // AES-128 key: first 16 bytes of the SHA-1 digest
        byte[] key = new byte[16];
        System.arraycopy(digester.digest(), 0, key, 0, 16);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        // The object is intialized to Decrypt_mode (decryption)
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        // Malformed Base64, a different key or damaged ciphertext makes this throw, which decode
        // turns into a null result.
        byte[] decrypted = cipher.doFinal(Base64.decode(decodetxt));

        return new String(decrypted);
    }

    private String getkey()
    {
        return "AES_KEY_PLACEHOLDER";
    }
}
