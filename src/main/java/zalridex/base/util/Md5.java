/*
 * Hashes a string to a fixed-length hex key.
 */
package zalridex.base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /**
     * 32 lower-case hex digits of the MD5 of the UTF-8 bytes.
     */
    public static String encode(String value) {
        try {
            // MD5 gives 16 bytes. %02x formats each byte as an unsigned value padded with zero, so
            // every byte becomes exactly two digits: 0x0a gives 0a and -1 gives ff.
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
