/*
 * Re-encrypts strings from AppCipher's format into AES/CBC with a fixed key and IV, and offers
 * matching encrypt and decrypt between UTF-8 text and Base64. A single lazily created instance
 * holds one Cipher object that every public method re-initializes before use, which is why they
 * are all synchronized. Any failure is caught and returned as an empty string rather than thrown,
 * including one caused by the constructor leaving the key or cipher null.
 */
package app.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static AesCipher instance;
    private SecretKey key;
    private Cipher cipher;
    private IvParameterSpec iv;

    private AesCipher() {
        try {
            key = new SecretKeySpec("REPLACE_WITH_32_BYTE_AES_KEY_XXX".getBytes("UTF-8"), "AES");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            iv = new IvParameterSpec("REPLACE_WITH_IV_".getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized public static AesCipher getInstance() {
        if (instance == null) {
            instance = new AesCipher();
        }
        return instance;
    }

    /**
     * Decrypts with AppCipher and encrypts the plaintext here. A null or empty input yields an
     * empty string, and so does AppCipher returning null or empty on failure.
     */
    synchronized public String reEncrypt(String value) {
        if(TextUtils.isEmpty(value)) return "";
        try {
            String decryptedValue = AppCipher.getInstance().decrypt(value);
            if(TextUtils.isEmpty(decryptedValue)) return "";
            return encrypt(decryptedValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    synchronized public String decrypt(String value) {
        try {
            // Base64.DEFAULT output from encrypt contains line breaks, which decoding here skips.
            byte[] encrypted = Base64.decode(value, Base64.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] decryptedBytes = cipher.doFinal(encrypted);
            return new String(decryptedBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    synchronized public String encrypt(String value) {
        try {
            byte[] valueBytes = value.getBytes("UTF-8");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encryptedBytes = cipher.doFinal(valueBytes);
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
