/*
 * Builds the CheckSum value by joining secret, nonce and curTime in that order, encoding the
 * result as UTF-8, hashing it with SHA-1 and writing the 20-byte digest as 40 lower-case hex
 * characters.
 */
package im.yixin.tv.yrtc.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The token call's CheckSum header: lower-case hex SHA-1 of secret + nonce + curTime.
 */
public class Checksum {

    public static String calculate(String secret, String nonce, String curTime) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest((secret + nonce + curTime).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The mask b & 0xff turns the signed byte into 0 to 255, so each byte gives
                // exactly two digits: 0x0a becomes "0a" and (byte) -1 becomes "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this branch is only a checked-exception
            // wrapper.
            throw new IllegalStateException(e);
        }
    }
}
