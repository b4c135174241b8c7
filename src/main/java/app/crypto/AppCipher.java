/*
 * Encrypts and decrypts text, Base64-encoding the ciphertext. Both the algorithm name and the key
 * material come from app resources and app settings. The key seed joins the company name resource,
 * AppUtil.getComCode and AppUtil.getOrgWinCode with underscores, then is fitted to 24 bytes. The
 * private constructor fills the static key and Cipher fields once, so the first getInstance call
 * needs the application instance to exist, and it fixes the key for the life of the process.
 */
package app.crypto;

import android.content.Context;
import android.util.Base64;

import app.util.AppUtil;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AppCipher {

    private static AppCipher instance;
    private static Cipher cipher;
    private static SecretKey secretKey;

    private AppCipher() {
        try {
            secretKey = new SecretKeySpec(buildKeyBytes(buildKeySeed()), getAlgorithm());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            cipher = Cipher.getInstance(getAlgorithm());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the seed's UTF-8 bytes into a 24-byte array. A 10-byte seed leaves bytes 10 to 23
     * zero, and a 30-byte seed is cut to its first 24 bytes.
     */
    private static byte[] buildKeyBytes(String value) throws UnsupportedEncodingException {
        byte[] keyBytes = new byte[24];
        byte[] valBytes = value.getBytes("UTF-8");

        int copyLength = keyBytes.length > valBytes.length ? valBytes.length : keyBytes.length;

        System.arraycopy(valBytes, 0, keyBytes, 0, copyLength);
        return keyBytes;
    }

    private static String toText(byte[] value) { return new String(value); }

    private static String buildKeySeed() {
        Context context = CustomApplication.getInstance();
        return context.getString(R.string.com_name) + "_" + AppUtil.getComCode(context) + "_" + AppUtil.getOrgWinCode(context);
    }

    private static String getAlgorithm() {
        return CustomApplication.getInstance().getString(R.string.com_alg);
    }

    synchronized public static AppCipher getInstance() {
        if (instance == null) {
            instance = new AppCipher();
        }
        return instance;
    }

    /**
     * XOR with a fixed mask, so applying it twice returns the original int.
     */
    public static int xorMask(int mask) {
        return mask ^ 0x44558b73;
    }

    /**
     * Returns null on any failure, unlike encrypt, which returns an empty string. Sha256Hasher
     * tests for null and AesCipher tests for empty.
     */
    synchronized public String decrypt(String value) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] cipherText = cipher.doFinal(Base64.decode(value.getBytes(), Base64.DEFAULT));
            return toText(cipherText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    synchronized public String encrypt(String value) {
        try {
            if(value == null) value = "";
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] cipherText = cipher.doFinal(value.getBytes());
            return toText(Base64.encode(cipherText, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
