package ru.quasatec.crypt;

import java.security.InvalidKeyException;

abstract class SymmetricCipher {
    // Returns the cipher's block size.
    abstract int getBlockSize();

    /**
     * The decrypt flag sets the direction. Callers pass true before decryptBlock and false before
     * encryptBlock.
     */
    abstract void init(boolean decrypt, String algorithm, byte[] key) throws InvalidKeyException;

    // encrypts one block from in at inOffset into out at outOffset
    abstract void encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset);

    // decrypts one block from in at inOffset into out at outOffset
    abstract void decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset);

}
