package com.evlaria.base.util;

/**
 * Stand-in for the decoder of the encrypted junk list that JunkRepository reads. The list and its
 * native key are not in this tree and are not decoded: every call throws, and the caller's catch
 * ends the list there.
 */
public final class Crypto {
    private Crypto() {
    }

    public static String decrypt(String key, String line) {
        throw new UnsupportedOperationException("stand-in: the junk list is not decoded");
    }
}
