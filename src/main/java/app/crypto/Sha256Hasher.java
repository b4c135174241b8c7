/*
 * Produces lowercase hex SHA-256 digests, optionally of a value first decrypted by AppCipher and
 * prefixed with a user name and salt. One shared MessageDigest backs every call, so the methods
 * are synchronized.
 */
package app.crypto;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256Hasher {

    private static Sha256Hasher instance;
    MessageDigest digest;

    private Sha256Hasher() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    synchronized public static Sha256Hasher getInstance() {
        if (instance == null) {
            instance = new Sha256Hasher();
        }
        return instance;
    }

    synchronized public String hash(String value, String userName, String salt) {
        try {
            String plain = AppCipher.getInstance().decrypt(value);
            if (plain == null) {
                return "";
            }
            // The digest input is the user name, then the salt, then the plaintext, joined with no
            // separators, so changing the order changes every hash.
            return hashString(userName+salt+plain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    synchronized public String hashString(String value) {
        try {
            digest.update(value.getBytes("UTF-8"));
            byte[] hashed = (digest.digest());
            // %064x pads with leading zeros, so a digest whose first byte is 0x00 still gives 64
            // characters. The earlier digest() call also resets the MessageDigest for the next
            // call.
            return String.format("%064x", new BigInteger(1, hashed));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
