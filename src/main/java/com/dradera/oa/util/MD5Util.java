/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or null
 * for null input.
 */
package com.dradera.oa.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public final static String toMD5(String s) {
        if (s != null) {
            StringBuffer hexs = new StringBuffer();

            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so non-ASCII input hashes
                // differently across charsets.
                md.update(s.getBytes());
                byte[] bMsg = md.digest();
                for (int i = 0; i < bMsg.length; i++) {
                    int bt = bMsg[i];
                    // Bytes are signed: -16 becomes 240 and is written "f0", while 5 is padded to
                    // "05".
                    if (bt < 0)
                        bt += 256;
                    if (bt < 16)
                        hexs.append("0");
                    hexs.append(Integer.toString(bt, 16));
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            return hexs.toString().toLowerCase();
        }
        return null;
    }
}
