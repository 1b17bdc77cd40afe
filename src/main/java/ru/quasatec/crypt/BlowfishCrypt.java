package ru.quasatec.crypt;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One Blowfish block at a time (ECB, no padding), done by the JDK's cipher.
 */
class BlowfishCrypt extends SymmetricCipher {
    private Cipher cipher;

    @Override
    int getBlockSize() {
        return BlowfishConstants.BLOWFISH_BLOCK_SIZE;
    }

    @Override
    void init(boolean decrypt, String algorithm, byte[] key) throws InvalidKeyException {
        try {
            cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
        cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
    }

    @Override
    void encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        processBlock(in, inOffset, out, outOffset);
    }

    @Override
    void decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        processBlock(in, inOffset, out, outOffset);
    }

    private void processBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        try {
            cipher.update(in, inOffset, getBlockSize(), out, outOffset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
