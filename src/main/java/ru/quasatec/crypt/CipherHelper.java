/*
 * Encrypts and decrypts bytes with Blowfish one block at a time, each block on its own, padding
 * the plaintext so every block is full and the final byte of the last block holds the pad count.
 * The byte-array encrypt and decrypt buffer all output in memory, while BlowfishInputStream
 * decrypts lazily with a one-block look-ahead. The String forms use a fixed built-in key and
 * hexadecimal text, and the stream-to-file forms emit the key followed by the ciphertext.
 * readBlock and padLength are shared by both directions.
 */
package ru.quasatec.crypt;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Arrays;

import ru.normevel.core.utils.HexString;

public class CipherHelper {

    private final static Charset UTF8 = Charset.forName("UTF8");
    /**
     * Fixed key for the String encrypt and decrypt; its length also sets CIPHER_LENGTH.
     */
    private final static byte[] BCSK = "REPLACE_ME".getBytes(UTF8);
    public final static int CIPHER_LENGTH = BCSK.length;

    private static class ByteArrayOutputStreamEx extends ByteArrayOutputStream {
        // Returns the first length bytes of the internal buffer
        public synchronized byte[] toByteArray(int length) {
            return Arrays.copyOf(buf, length);
        }
    }

    public static byte[] getRandomBytes() {
        return getRandomBytes(CIPHER_LENGTH);
    }

    public static byte[] getRandomBytes(int length) {
        byte[] bytes = new byte[length];
        // A new SecureRandom fills the array on each call; a length of zero yields an empty array.
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public static byte[] encrypt(InputStream is, byte[] key) throws IOException {
        BlowfishCrypt blowFishCipher = new BlowfishCrypt();
        try {
            // init's first argument is the decrypt flag, so false sets up encryption; a rejected
            // key is rethrown below as IOException.
            blowFishCipher.init(false, "Blowfish", key);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bytes = new byte[BlowfishConstants.BLOWFISH_BLOCK_SIZE];
            byte[] result = new byte[BlowfishConstants.BLOWFISH_BLOCK_SIZE];
            int read, cursor = 0;
            while ((read = readBlock(is, bytes)) > -1) {
                cursor += read;
                // A short read means the input ended mid-block, so the rest is filled with the pad
                // count: 13 input bytes give cursor 13 and padLength 3, so the second block ends
                // with three bytes of value 3.
                if (BlowfishConstants.BLOWFISH_BLOCK_SIZE - read > 0) {
                    byte fill = (byte) (padLength(cursor) & 0xFF);
                    for (int i = read; i < BlowfishConstants.BLOWFISH_BLOCK_SIZE; i++) bytes[i] = fill;
                }
                blowFishCipher.encryptBlock(bytes, 0, result, 0);
                baos.write(result);
            }
            // input length is a multiple of the block size: append a full padding block
            if (cursor % BlowfishConstants.BLOWFISH_BLOCK_SIZE == 0) {
                byte[] lastBlock = new byte[BlowfishConstants.BLOWFISH_BLOCK_SIZE];
                // cursor % 8 is 0 here, so padLength gives 8 and the block is eight bytes of value
                // 8; empty input also lands here and encrypts to this block alone.
                Arrays.fill(lastBlock, (byte) (padLength(cursor % BlowfishConstants.BLOWFISH_BLOCK_SIZE) & 0xFF));
                blowFishCipher.encryptBlock(lastBlock, 0, result, 0);
                baos.write(result);
            }
            return baos.toByteArray();
        } catch (InvalidKeyException e) {
            throw new IOException(e);
        }
    }

    public static byte[] decrypt(InputStream is, byte[] key) throws IOException {
        try {
            BlowfishCrypt blowFishCipher = new BlowfishCrypt();
            blowFishCipher.init(true, "Blowfish", key);
            ByteArrayOutputStreamEx baos = new ByteArrayOutputStreamEx();
            byte[] bytes = new byte[BlowfishConstants.BLOWFISH_BLOCK_SIZE];
            byte[] result = new byte[BlowfishConstants.BLOWFISH_BLOCK_SIZE];
            byte fill = 0;
            while (readBlock(is, bytes) > -1) {
                blowFishCipher.decryptBlock(bytes, 0, result, 0);
                baos.write(result);
                // Only the final block's last byte is kept, holding the pad count written by
                // encrypt.
                fill = result[BlowfishConstants.BLOWFISH_BLOCK_SIZE - 1];
            }
            baos.close();
            // Drops the padding: 16 decrypted bytes ending in value 3 return the first 13.
            return baos.toByteArray(baos.size() - fill);
        } catch (InvalidKeyException e) {
            throw new IOException(e);
        }
    }

    // Fills the block unless the stream ends first, as a pipe may give fewer bytes a read
    private static int readBlock(InputStream is, byte[] block) throws IOException {
        int read = 0, n;
        while (read < block.length && (n = is.read(block, read, block.length - read)) > -1) {
            read += n;
        }
        // Zero bytes before end of stream maps to -1 so callers stop; a partial block returns its
        // count.
        return read == 0 ? -1 : read;
    }

    private static int padLength(int input) {
        // Always 1 to 8, never 0: 13 gives 3 and 16 gives 8.
        return BlowfishConstants.BLOWFISH_BLOCK_SIZE - (input % BlowfishConstants.BLOWFISH_BLOCK_SIZE);
    }

    public static String decrypt(String str) throws IOException {
        if (str == null) {
            return null;
        }
        // Hex text back to ciphertext bytes, decrypted with the built-in key and read as UTF-8.
        byte[] hexed = HexString.decode(str.toCharArray());
        byte[] result = decrypt(new ByteArrayInputStream(hexed), BCSK);
        return new String(result, UTF8);
    }

    public static String encrypt(String str) throws IOException {
        if (str == null) {
            return null;
        }
        // UTF-8 bytes encrypted with the built-in key come back as hex text, the form
        // decrypt(String) reads.
        byte[] result = encrypt(new ByteArrayInputStream(str.getBytes(UTF8)), BCSK);
        return HexString.encodeToString(result);
    }

    public static BufferedOutputStream encryptInputStream(InputStream is, File fileDest, byte[] key) throws IOException {
        // Returned still open; closing it is up to the caller.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileDest));
        encryptInputStream(is, bos, key);
        return bos;
    }

    public static void encryptInputStream(InputStream is, OutputStream os, byte[] key) throws IOException {
        byte[] eb = encrypt(is, key);
        // Output is the key bytes followed by the ciphertext, which was fully built in memory
        // first.
        os.write(key);
        os.write(eb);
    }

    public static void main(String[] args) throws IOException {
        String plain = "vasya \u0439\u0446\u0443\u043a\u0435";
        String encrypted = encrypt(plain);
        System.out.println(encrypted);
        String plain2 = decrypt(encrypted);
        System.out.println(plain2);
    }

    public static InputStream wrapInputStream(InputStream is, byte[] key) throws InvalidKeyException {
        return new BlowfishInputStream(is, key);
    }

    /**
     * Yields one plaintext byte per read from input written by encrypt with the same key.
     */
    static class BlowfishInputStream extends InputStream {
        private BlowfishCrypt blowfish = new BlowfishCrypt();
        private InputStream in;
        private byte[] block = new byte[BlowfishConstants.BLOWFISH_BLOCK_SIZE];
        private byte[] nextBlock = new byte[BlowfishConstants.BLOWFISH_BLOCK_SIZE];
        /**
         * Taken from the last block's final byte once the look-ahead hits end of stream; 0 until
         * then.
         */
        private int padLength = 0;
        private boolean firstRead = true;
        private int currentByte = 0;

        public BlowfishInputStream(InputStream in, byte[] key) throws InvalidKeyException {
            this.in = in;
            blowfish.init(true, "Blowfish", key);
        }

        @Override
        public int read() throws IOException {
            // A block is decrypted on the first call and after all eight bytes of the current one
            // are used.
            if (firstRead || (currentByte >= BlowfishConstants.BLOWFISH_BLOCK_SIZE)) {
                decrypt();
                currentByte = 0;
            }
            // In the last block, bytes from index 8 - padLength on are padding; with padLength 8
            // nothing of it is returned.
            if (padLength > 0 && currentByte >= (BlowfishConstants.BLOWFISH_BLOCK_SIZE - padLength)) {
                return -1;
            }
            // Masking gives 0 to 255, keeping -1 free for end of stream.
            return block[currentByte++] & 0xFF;
        }

        // Decrypts the current block, reading one block ahead to detect the last (padded) one
        private void decrypt() throws IOException {
            if (firstRead) {
                readBlock(in, block);
                firstRead = false;
            } else {
                // The look-ahead ciphertext read last time becomes the current block.
                System.arraycopy(nextBlock, 0, block, 0, BlowfishConstants.BLOWFISH_BLOCK_SIZE);
            }
            int read = readBlock(in, nextBlock);
            byte[] result = new byte[BlowfishConstants.BLOWFISH_BLOCK_SIZE];
            blowfish.decryptBlock(block, 0, result, 0);
            block = result;
            // End of stream on the look-ahead marks the current block as the padded last one.
            if (read < 0) {
                padLength = block[BlowfishConstants.BLOWFISH_BLOCK_SIZE - 1];
            }
        }

    }
}
