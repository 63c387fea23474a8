package com.stone.wechatcleaner.base.util;

/**
 * Stand-in for the DES line decoder of Junk's encrypted path lists. The lists are hidden data of
 * the product: this stand-in decodes nothing and always throws (Junk's callers catch it).
 */
public class DesUtil {

    public static String decrypt(String key, String line) throws Exception {
        throw new UnsupportedOperationException("encrypted path lists are not decoded");
    }
}
