/*
 * Cipher used by the about screen for its hidden text. The decoder is not part of this build: the
 * hidden text stays hidden, and decrypt fails, which the about screen already catches.
 */
package com.ralsadex.pedidosmovilesrest;

public class Tea {

    public Tea(byte[] key) {
    }

    public byte[] decrypt(byte[] data) {
        throw new UnsupportedOperationException("Tea: decoder not available in this build");
    }
}
