/*
 * Streams a file through MessageDigest in 8 KB blocks and returns the 32-character lower-case hex
 * digest; a missing or unreadable file gives an empty string.
 */
package com.stone.wechatcleaner.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {

    /** Hex MD5 of the file's bytes, or "" when it cannot be read. */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros and prints a negative byte as its unsigned value: 0x0a
                // gives "0a", -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
